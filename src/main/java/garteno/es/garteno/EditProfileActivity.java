/*
 * Lets the signed-in user edit name, surname, email, password, birth date and profile photo,
 * starting from the values in AppData.CURRENT_USER. Tapping the button runs checkForm, then posts
 * the fields and an optional photo file to "user/modify". The post disables the form until
 * taskServicePost runs, and on "OK" that callback copies the new values into CURRENT_USER and
 * saves it. A photo comes from the camera or a gallery chooser, but only after storage and camera
 * permissions are granted. The path of the temporary JPEG is kept in mPath, which is shared by the
 * camera launch, the result handling, the upload step and saved instance state.
 */
package garteno.es.garteno;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import garteno.es.garteno.Service.PostAsyncWithFiles;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class EditProfileActivity extends AppCompatActivity {

    @BindView(R.id.impNombre)
    TextInputLayout impNombre;
    @BindView(R.id.impApellidos)
    TextInputLayout impApellidos;
    @BindView(R.id.impEmail)
    TextInputLayout impEmail;
    @BindView(R.id.impOldPass)
    TextInputLayout impOldPass;
    @BindView(R.id.impPass)
    TextInputLayout impPass;
    @BindView(R.id.impPass2)
    TextInputLayout impPass2;
    @BindView(R.id.impFnac)
    TextInputLayout impFnac;
    @BindView(R.id.txtNombre)
    TextView tvNombre;
    @BindView(R.id.txtApelldos)
    TextView tvApellidos;
    @BindView(R.id.txtFnac)
    TextView tvFnac;
    @BindView(R.id.txtPass)
    TextView tvPass;
    @BindView(R.id.txtPass2)
    TextView tvPass2;
    @BindView(R.id.txtOldPass)
    TextView tvOldPass;
    @BindView(R.id.progressBarLogin)
    ProgressBar pbWaiting;
    @BindView(R.id.txtEmail)
    TextView tvEmail;
    @BindView(R.id.clsignup)
    NestedScrollView clSignUp;
    @BindView(R.id.ots_logup_btn)
    Button btnModificar;
    @BindView(R.id.fotoPerfil)
    CircleImageView ivFoto;
    Calendar mCalendar;
    DatePickerDialog.OnDateSetListener date;
    /**
     * Sets a folder relative to the external storage root. The camera output and the re-encoded
     * upload are both written as tmp.jpg inside it, each replacing the last.
     */
    private final String MEDIA_DIRECTORY = "GARTENO/temp";
    /**
     * Sets the three request codes that tell the permission callback and onActivityResult which
     * request they are answering.
     */
    private final int PERMISSIONS = 100;//request code
    private final int PHOTO_INTENT = 200;
    private final int GALLERY_INTENT = 300;
    /**
     * Holds the path of tmp.jpg, set by openCamera and again by convertPicture. It is read when
     * decoding a camera result, as the upload file, and when saving the photo as the profile
     * picture.
     */
    private String mPath;
    private final int RESULT_OTS = 3333;
    /**
     * Is set by any successful camera or gallery result. It makes enviar re-encode the shown image
     * for upload and, after an OK answer, store it as the profile picture.
     */
    private boolean fotoCambiada = false;
    /**
     * True while the modify request is in flight. It blocks picking a photo and sending again, and
     * the text fields are disabled until taskServicePost runs.
     */
    boolean doingSignUp = false;


    /**
     * Shows the camera/gallery choice only when no request is in flight and both permissions are
     * already granted. If the permissions were only just requested, the user has to tap again.
     */
    @OnClick(R.id.ots_signup_image)
    public void getFoto() {
        if (!doingSignUp) {
            if (myRequestStoragePermission()) showOptions();
        }
    }

    /**
     * The dialog opens on mCalendar's date, which starts on 1 January twelve years before the
     * current year and then follows the last date picked.
     */
    @OnClick(R.id.txtFnac)
    public void getDate() {
        new DatePickerDialog(this, date, mCalendar
                .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Reads the fields into final locals so the callback can still use the values that were sent
     * after the views change.
     */
    @OnClick(R.id.ots_logup_btn)
    public void enviar(final Button button) {
        if (!doingSignUp && checkForm()) {
            pbWaiting.setVisibility(View.VISIBLE);
            final String nombre = tvNombre.getText().toString();
            final String apellidos = tvApellidos.getText().toString();
            final String email = tvEmail.getText().toString();
            final String password = tvPass.getText().toString();
            final String oldpassword = tvOldPass.getText().toString();
            final String fnac = tvFnac.getText().toString();

            // With no new photo, foto is passed through unchanged. Otherwise convertPicture writes
            // the image now shown in ivFoto to tmp.jpg, and that path is what gets uploaded.
            String foto = "";
            if (fotoCambiada) {
                convertPicture();
                foto = mPath;
            }

            Map<String, String> postData = new HashMap<>();

            postData.put("token", AppData.CURRENT_USER.getToken());
            // The old password is always sent, since checkForm refuses an empty one. The new
            // password and birth date are added only when filled in.
            postData.put("oldpassword", oldpassword);
            postData.put("email", email);
            postData.put("nombre", nombre);
            postData.put("apellidos", apellidos);
            if (password != null && !password.equals(""))
                postData.put("password", password);
            if (fnac != null && !fnac.equals(""))
                postData.put("fnac", fnac);

            PostAsyncWithFiles task = new PostAsyncWithFiles(new TaskDelegateService() {
                @Override
                public void taskServiceCompleted(JSONObject result) {

                }

                // Is the callback that handles this request's answer. It clears the busy state and
                // re-enables the fields first, so the form is usable again whether the answer is
                // OK, an error or null.
                @Override
                public boolean taskServicePost(JSONObject data) {
                    pbWaiting.setVisibility(View.GONE);
                    doingSignUp = false;
                    enableViews();
                    if (data != null) {
                        try {
                            String status = (String) data.get("STATUS");
                            if (status.equals("OK")) {
                                // Copies only non-empty values into CURRENT_USER; checkForm has
                                // already required a name, a surname and a valid email.
                                if (nombre != null && !nombre.equals(""))
                                    AppData.CURRENT_USER.setNombre(nombre);
                                if (apellidos != null && !apellidos.equals(""))
                                    AppData.CURRENT_USER.setApellidos(apellidos);
                                if (email != null && !email.equals(""))
                                    AppData.CURRENT_USER.setEmail(email);
                                if (fotoCambiada) {
                                    // Decodes tmp.jpg from the path convertPicture set while
                                    // sending, and stores it as the profile picture.
                                    AppData.CURRENT_USER.saveFotoPerfilBmp(EditProfileActivity.this, BitmapFactory.decodeFile(mPath));
                                }

                                AppData.CURRENT_USER.save();
                                Snackbar.make(btnModificar, EditProfileActivity.this.getResources().getString(R.string.updated_done), Snackbar.LENGTH_SHORT).show();

                            } else {
                                // A non-OK answer shows the server's ERROR value in a long toast,
                                // and CURRENT_USER is left unchanged.
                                String error = "Error:\n" + data.get("ERROR");
                                Toast.makeText(EditProfileActivity.this, error, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(EditProfileActivity.this, EditProfileActivity.this.getResources().getString(R.string.signuperrormessage), Toast.LENGTH_LONG).show();
                    }
                    return false;
                }

                @Override
                public void taskGetImage(Bitmap bm) {

                }
            }, postData);

            // The photo path goes to the task as a second argument, after the endpoint. The flag
            // and the disabled fields stay in place until taskServicePost undoes them.
            task.execute("user/modify", foto);
            doingSignUp = true;
            disableViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        ButterKnife.bind(this);
        // Shows the old password field because checkForm requires it before any change is sent.
        impOldPass.setVisibility(View.VISIBLE);

        tvNombre.setText(AppData.CURRENT_USER.getNombre());
        tvApellidos.setText(AppData.CURRENT_USER.getApellidos());
        tvEmail.setText(AppData.CURRENT_USER.getEmail());
        Bitmap bmp = AppData.CURRENT_USER.getFotoPerfilBmp(this);
        if (bmp != null) ivFoto.setImageBitmap(bmp);
        btnModificar.setText(R.string.modificar);

        mCalendar = Calendar.getInstance();
        // Sets the picker's first date to 1 January of the current year minus twelve.
        mCalendar.set(Calendar.getInstance().get(Calendar.YEAR) - 12, Calendar.JANUARY, 1);
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Stores the picked date in mCalendar so the next time the dialog opens it shows
                // that date.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFecha();
            }

        };
    }

    private void updateFecha() {

        String myFormat = "dd/MM/yyyy";
        // Uses Locale.US so the digits are always ASCII. The picker's month is zero-based, so day
        // 5 with month index 2 shows as "05/03/" followed by the year.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        tvFnac.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Clears every old error first, then checks the fields in order and stops at the first
     * failure, so only one error shows at a time.
     */
    private boolean checkForm() {
        //Quitar la activación del mensaje de error.
        impNombre.setErrorEnabled(false);
        impApellidos.setErrorEnabled(false);
        impEmail.setErrorEnabled(false);
        impOldPass.setErrorEnabled(false);
        impPass2.setErrorEnabled(false);
        impPass.setErrorEnabled(false);
        impFnac.setErrorEnabled(false);

        if (tvNombre.getText().toString().equals("")) {
            impNombre.setError(getResources().getString(R.string.wrong_name));
            return false;
        }
        if (tvApellidos.getText().toString().equals("")) {
            impApellidos.setError(getResources().getString(R.string.wrong_apellidos));
            return false;
        }
        if (!UserSignUp.isEmailValid(tvEmail.getText().toString())) {
            impEmail.setError(getResources().getString(R.string.wrong_email));
            return false;
        }
        if (tvOldPass.getText().toString().equals("")) {
            impOldPass.setError(getResources().getString(R.string.warning_change_pass));
            return false;
        }
        // A mismatch counts only when a new password was typed: an empty new password with "x" in
        // the repeat field passes.
        if (!tvPass.getText().toString().equals(tvPass2.getText().toString())
                && !tvPass.getText().toString().equals("")) {
            impPass2.setError(getResources().getString(R.string.no_match_passwords));
            return false;
        }

        return true;
    }

    private void showOptions() {
        final CharSequence[] option = {getResources().getString(R.string.fromcam),
                getResources().getString(R.string.fromgallery),
                getResources().getString(R.string.cancel)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.títulodialogo));
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 opens the camera and 1 the gallery; the cancel entry and any other index
                // just close the dialog.
                switch (i) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                    default:
                        dialogInterface.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    private void openCamera() {
        File file = new File(Environment.getExternalStorageDirectory(), MEDIA_DIRECTORY);
        // Creates the folder if it is missing; if that fails, no camera intent is started.
        boolean isDirectoryCreated = file.exists();
        if (!isDirectoryCreated)
            isDirectoryCreated = file.mkdirs();
        if (isDirectoryCreated) {
            Long timestamp = System.currentTimeMillis() / 1000;
            String imageName = "tmp.jpg";

            mPath = Environment.getExternalStorageDirectory() + File.separator + MEDIA_DIRECTORY + File.separator + imageName;

            File newFile = new File(mPath);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The camera writes the full image to mPath and returns no bitmap in its result, so
            // onActivityResult decodes it from that file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
            startActivityForResult(intent, PHOTO_INTENT);
        }
    }

    private void openGallery() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        //Creamos un intent que dispare al selector de gestor de contenidos
        //bien sea gestor de archivos, galeria de imagenes, etc.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        //unimos los dos Intents
        //Asignamos el titulo de nuestro selector y juntamos los intents
        Intent chooserIntent = Intent.createChooser(getIntent, getResources().getString(R.string.select_image_app));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
        // The picked image comes back as a Uri in the GALLERY_INTENT branch of onActivityResult.
        startActivityForResult(chooserIntent, GALLERY_INTENT);
    }

    /**
     * Returns true only when both storage and camera permissions are held, or the device is below
     * Android 6.0, where they are granted at install. Otherwise it asks for both and returns
     * false. If the system wants a rationale, it first shows a snackbar whose OK action makes the
     * request.
     */
    private boolean myRequestStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
            return true;

        if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        if ((shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) ||
                (shouldShowRequestPermissionRationale(CAMERA))) {
            Snackbar.make(clSignUp, getResources().getString(R.string.writestoregepermission), Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        public void onClick(View v) {
                            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, PERMISSIONS);
                        }
                    }).show();
        } else {
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, CAMERA}, PERMISSIONS);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Counts the request as granted only when exactly two results come back and both are
        // granted. Any other outcome opens the explanation dialog. A grant does not open the photo
        // chooser by itself.
        if (requestCode == PERMISSIONS)
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(EditProfileActivity.this, getResources().getString(R.string.accepted_permission), Toast.LENGTH_SHORT).show();
            } else {
                showExplanation();
            }
    }

    /**
     * Re-encodes whatever ivFoto is showing, from the camera or the gallery, into tmp.jpg as JPEG
     * at quality 80, deleting any older file first.
     */
    private void convertPicture() {
        File mFile = new File(Environment.getExternalStorageDirectory(), MEDIA_DIRECTORY);
        boolean isDirectoryCreated = mFile.exists();
        if (!isDirectoryCreated)
            isDirectoryCreated = mFile.mkdirs();
        File file = null;
        // If the folder cannot be created, file stays null. Opening the stream then throws, the
        // exception is caught below and printed, and mPath keeps its earlier value.
        if (isDirectoryCreated) {
            String imageName = "tmp.jpg";

            mPath = Environment.getExternalStorageDirectory() + File.separator + MEDIA_DIRECTORY + File.separator + imageName;

            file = new File(mPath);

            if (file.exists()) file.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Assumes the image view holds a BitmapDrawable; any other drawable throws here and
            // ends up in the same catch.
            Bitmap bmp = ((BitmapDrawable) ivFoto.getDrawable()).getBitmap();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // Registers the file with the media scanner; the callback only logs the path and Uri.
            MediaScannerConnection.scanFile(this, new String[]{mPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternaStorage", "Scanned " + path + ":");
                    Log.i("ExternaStorage", "-> Uri =: " + uri);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the seven text fields back on. The photo picker and the send button are guarded by
     * doingSignUp instead.
     */
    private void enableViews() {
        tvFnac.setEnabled(true);
        tvNombre.setEnabled(true);
        tvApellidos.setEnabled(true);
        tvEmail.setEnabled(true);
        tvPass.setEnabled(true);
        tvOldPass.setEnabled(true);
        tvPass2.setEnabled(true);
    }

    private void disableViews() {
        tvFnac.setEnabled(false);
        tvNombre.setEnabled(false);
        tvApellidos.setEnabled(false);
        tvEmail.setEnabled(false);
        tvPass2.setEnabled(false);
        tvPass.setEnabled(false);
        tvOldPass.setEnabled(false);
    }

    private void showExplanation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.denied_permissions));
        builder.setMessage(getResources().getString(R.string.permissions));
        builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The positive button opens this app's system settings page so the user can grant the
        // permissions there.
        builder.setPositiveButton(getResources().getString(R.string.accepted_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result marks the photo as changed, before the request code is checked.
        if (resultCode == RESULT_OK) {
            fotoCambiada = true;
            switch (requestCode) {
                case PHOTO_INTENT:
                    MediaScannerConnection.scanFile(this, new String[]{mPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternaStorage", "Scanned " + path + ":");
                            Log.i("ExternaStorage", "-> Uri =: " + uri);
                        }
                    });

                    // Reads the image the camera wrote to mPath and shows it.
                    Bitmap bitmap = BitmapFactory.decodeFile(mPath);
                    ivFoto.setImageBitmap(bitmap);
                    break;
                case GALLERY_INTENT:
                    Uri path = data.getData();
                    // Shows the gallery image straight from its Uri; no file is written until
                    // convertPicture runs during enviar.
                    ivFoto.setImageURI(path);

                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps mPath if the activity is destroyed while the camera app is open, so the
        // PHOTO_INTENT branch can still find tmp.jpg after recreation.
        outState.putString("file_path", mPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path saved in onSaveInstanceState, so the camera result can be decoded
        // after recreation.
        mPath = savedInstanceState.getString("file_path");
    }

}
