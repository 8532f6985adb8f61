/*
 * Sign-up screen that collects name, surnames, email, password twice, a birth date and an optional
 * profile photo, then posts them to the user/signup endpoint. Tapping the photo first checks
 * storage and camera permissions, then offers camera or gallery; the picked image is shown in the
 * circular view and flagged as changed. On register, the form is validated field by field and a
 * changed photo is re-encoded to a temporary JPEG whose path is sent with the fields. The
 * doingSignUp flag then blocks input until the callback either finishes the activity with
 * RESULT_OK or shows the server's error.
 */
package garteno.es.garteno;

import android.app.Activity;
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
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garteno.es.garteno.Service.PostAsyncWithFiles;
import garteno.es.garteno.Service.TaskDelegateService;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class UserSignUp extends AppCompatActivity {
    /**
     * Folder under the external storage root where both the camera capture and the re-encoded
     * upload are written as tmp.jpg.
     */
    private final String MEDIA_DIRECTORY = "GARTENO/temp";
    /**
     * Request codes: PERMISSIONS is matched in onRequestPermissionsResult, and PHOTO_INTENT and
     * GALLERY_INTENT in onActivityResult to tell which picker returned.
     */
    private final int PERMISSIONS = 100;
    private final int PHOTO_INTENT = 200;
    private final int GALLERY_INTENT = 300;
    private final int RESULT_OTS = 3333;
    private NestedScrollView clSignUp;
    private CircleImageView ivFoto;
    private TextInputEditText tvNombre;
    private TextInputEditText tvApellidos;
    private TextInputEditText tvEmail;
    private TextInputEditText tvPassword;
    private TextInputEditText tvPassword2;
    private Button btnRegistrar;
    /**
     * Path of the temporary image file; set by openCamera and convertPicture, kept across
     * recreation through the saved instance state, and sent as the upload path when the photo
     * changed.
     */
    private String mPath;
    private TextInputLayout impeNombre;
    private TextInputLayout impeApellidos;
    private TextInputLayout impeEmail;
    private TextInputLayout impePassword;
    private TextInputLayout impePassword2;
    private ProgressBar pbWaiting;
    private TextInputLayout impeFnac;
    private EditText tvFnac;
    /**
     * Set by any successful camera or gallery result; only then is the image re-encoded and
     * attached to the sign-up request.
     */
    private boolean fotoCambiada = false;
    /**
     * Outer activity reference the anonymous response callback uses to set the result and finish.
     */
    final Activity activity = this;
    /**
     * True from the moment the request is sent until its response callback runs. While it is set,
     * back presses, photo picking and the register button are ignored.
     */
    boolean doingSignUp = false;

    /**
     * Writes the picked day into mCalendar and refreshes the text field; it is assigned in
     * onCreate, and the birth-date field's click listener passes it to the picker.
     */
    DatePickerDialog.OnDateSetListener date;
    /**
     * Holds the birth date being edited; the picker opens on it, so reopening it starts at the
     * last chosen day.
     */
    Calendar mCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sign_up);
        bindViews();

        // The picker's default is 1 January of the year twelve years before the current one: if
        // the current year is Y, it opens at day 1, month 0, year Y−12. The text field stays empty
        // until a date is actually picked.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 12);
        mCalendar.set(Calendar.MONTH, 0);
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);


        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateFecha();
            }


        };
    }

    /**
     * Uses Locale.US so the digits are plain ASCII whatever the device locale. The month field is
     * zero-based, so day 5 of March (monthOfYear 2) prints as 05/03 followed by the four-digit
     * year. This text is what checkForm tests for emptiness and what is sent as fnac.
     */
    private void updateFecha() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        tvFnac.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Comprueba que todos los datosdel formulario sean correctos.
     * Si el algún dato es incorrecto muestra un mensaje de error en el campo erróneo.
     * Si todos los daots son correcto devuelve true.
     */
    private boolean checkForm() {
        boolean check = true;

        // All six layouts are cleared first, so an error from a previous attempt disappears once
        // that field is fixed.
        impeNombre.setErrorEnabled(false);
        impeApellidos.setErrorEnabled(false);
        impeEmail.setErrorEnabled(false);
        impePassword2.setErrorEnabled(false);
        impePassword.setErrorEnabled(false);
        impeFnac.setErrorEnabled(false);

        // Checks run in the order name, surnames, email, password, password match, birth date, and
        // the method returns at the first failure, so only one error shows at a time; check itself
        // is never set to false.
        if (tvNombre.getText().toString().equals("")) {
            impeNombre.setError(getResources().getString(R.string.wrong_name));
            return false;
        }

        if (tvApellidos.getText().toString().equals("")) {
            impeApellidos.setError(getResources().getString(R.string.wrong_apellidos));
            return false;
        }

        if (!isEmailValid(tvEmail.getText().toString())) {
            impeEmail.setError(getResources().getString(R.string.wrong_email));
            return false;
        }

        if (tvPassword.getText().toString().equals("")) {
            impePassword.setError(getResources().getString(R.string.wrong_password));
            return false;
        }

        // Compared as exact strings, so a trailing space makes them differ; an empty confirmation
        // fails here because the password already passed the non-empty check.
        if (!tvPassword.getText().toString().equals(tvPassword2.getText().toString())) {
            impePassword2.setError(getResources().getString(R.string.no_match_passwords));
            return false;
        }

        if(tvFnac.getText().toString().equals("")) {
            impeFnac.setError(getResources().getString(R.string.empty_fnac));
            return false;
        }

        return check;
    }

    /**
     * Asocia elementos GUI con variables y les asigna listeners.
     */
    private void bindViews() {
        clSignUp = (NestedScrollView) findViewById(R.id.clsignup);
        pbWaiting = (ProgressBar) findViewById(R.id.progressBarLogin);

        ivFoto = (CircleImageView) findViewById(R.id.fotoPerfil);

        tvNombre = (TextInputEditText) findViewById(R.id.txtNombre);
        tvApellidos = (TextInputEditText) findViewById(R.id.txtApelldos);
        tvEmail = (TextInputEditText) findViewById(R.id.txtEmail);
        tvPassword = (TextInputEditText) findViewById(R.id.txtPass);
        tvPassword2 = (TextInputEditText) findViewById(R.id.txtPass2);
        tvFnac = (EditText) findViewById(R.id.txtFnac);

        impeNombre = (TextInputLayout) findViewById(R.id.impNombre);
        impeApellidos = (TextInputLayout) findViewById(R.id.impApellidos);
        impeEmail = (TextInputLayout) findViewById(R.id.impEmail);
        impePassword = (TextInputLayout) findViewById(R.id.impPass);
        impePassword2 = (TextInputLayout) findViewById(R.id.impPass2);
        impeFnac = (TextInputLayout) findViewById(R.id.impFnac);

        tvFnac.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(UserSignUp.this, date, mCalendar
                                .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                                mCalendar.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show();
                    }
                }
        );

        ivFoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Photo changes are ignored while a request is in flight. If permissions are not
                // yet granted, the options dialog is shown later from onRequestPermissionsResult
                // instead.
                if (!doingSignUp) {
                    if (myRequestStoragePermission()) {
                        showOptions();
                    }
                }
            }
        });

        btnRegistrar = (Button) findViewById(R.id.ots_logup_btn);
        final UserSignUp up = this;
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The doingSignUp guard stops a second request when the button is tapped again
                // before the response arrives; the button itself is never disabled.
                if (!doingSignUp && checkForm()) {
                    pbWaiting.setVisibility(View.VISIBLE);
                    String nombre = tvNombre.getText().toString();
                    String apellidos = tvApellidos.getText().toString();
                    String email = tvEmail.getText().toString();
                    String password = tvPassword.getText().toString();
                    String fnac = tvFnac.getText().toString();
                    String uri = "";
                    // Without a new photo the upload path stays empty; with one, convertPicture
                    // writes the current image to tmp.jpg and that path becomes the file to send.
                    if(fotoCambiada) {
                        convertPicture();
                        uri = mPath;
                    }

                    // Field names sent to the server; fnac carries the dd/MM/yyyy text from the
                    // birth-date field.
                    Map<String, String> postData = new HashMap<>();
                    postData.put("email", email);
                    postData.put("nombre", nombre);
                    postData.put("apellidos", apellidos);
                    postData.put("password", password);
                    postData.put("fnac", fnac);
                    PostAsyncWithFiles task = new PostAsyncWithFiles(new TaskDelegateService() {
                        @Override
                        public void taskServiceCompleted(JSONObject data) {
                        }

                        @Override
                        public boolean taskServicePost(JSONObject data) {
                            // The flag, progress bar and fields are restored before the response
                            // is inspected, so the form becomes usable again whatever the outcome.
                            pbWaiting.setVisibility(View.GONE);
                            doingSignUp = false;
                            enableViews();
                            // A null response shows the generic sign-up error, and a reply whose
                            // STATUS is not OK shows its ERROR value. A missing STATUS key makes
                            // get throw JSONException, which is only printed.
                            if (data != null) {
                                try {
                                    String status = (String) data.get("STATUS");
                                    // success
                                    if (status.equals("OK")) {
                                        // RESULT_OK tells the calling screen that registration
                                        // succeeded.
                                        activity.setResult(RESULT_OK);
                                        activity.finish();
                                    } else {
                                        String error = "Error:\n" + data.get("ERROR");
                                        Toast.makeText(up, error, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(up, getResources().getString(R.string.signuperrormessage), Toast.LENGTH_LONG).show();
                            }
                            return false;
                        }

                        @Override
                        public void taskGetImage(Bitmap bm) {
                        }
                    }, postData);
                    // The flag is set and the fields are disabled right after the task is started,
                    // and the callback clears both.
                    task.execute("user/signup", uri);
                    doingSignUp = true;
                    disableViews();
                }
            }
        });

    }

    /**
     * Comprueba si es email es válido
     *
     * @param email - email comprobado
     * @return - booleano con la validez del email
     */
    public static boolean isEmailValid(String email) {
        // Requires one or more word characters, dots or hyphens, then an @, then one or more
        // labels of word characters or hyphens each ending in a dot, then at least two letters,
        // ignoring case. A one-letter ending, or a domain with no dot at all, fails.
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Muestra un aler con las posibles acciones para la imagen de perfil.
     */
    private void showOptions() {
        final CharSequence[] option = {getResources().getString(R.string.fromcam), getResources().getString(R.string.fromgallery), getResources().getString(R.string.cancel)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.títulodialogo));
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item positions follow the option array: 0 opens the camera, 1 the gallery, and
                // the cancel item (or any other index) just closes the dialog.
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Inicia actividad de cámara.
     */
    private void openCamera() {
        // Every capture goes to the same tmp.jpg under GARTENO/temp on external storage,
        // replacing the previous one. If the directory cannot be created, nothing is launched.
        File file = new File(Environment.getExternalStorageDirectory(), MEDIA_DIRECTORY);
        boolean isDirectoryCreated = file.exists();

        if (!isDirectoryCreated)
            isDirectoryCreated = file.mkdirs();

        if (isDirectoryCreated) {
            String imageName = "tmp.jpg";

            mPath = Environment.getExternalStorageDirectory() + File.separator + MEDIA_DIRECTORY
                    + File.separator + imageName;

            File newFile = new File(mPath);

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the full-size photo to mPath instead of returning it in the
            // result intent, which is why onActivityResult decodes that file.
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
            startActivityForResult(intent, PHOTO_INTENT);
        }
    }

    /**
     * Inicia actividad de galería.
     */
    private void openGallery() {
        // Shows a chooser built on GET_CONTENT, with PICK on the media store added as an extra
        // entry; either way the result returns under GALLERY_INTENT with the image Uri in getData.
        Intent gIntent = new Intent(Intent.ACTION_GET_CONTENT);
        gIntent.setType("image/*");
        Intent pIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pIntent.setType("image/*");
        Intent chooseIntent = Intent.createChooser(gIntent, getResources().getString(R.string.select_image_app));
        chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pIntent});
        startActivityForResult(chooseIntent, GALLERY_INTENT);

    }

    //OnResult de las acciones de cámara y galería.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the current photo and flag untouched; any OK result
        // sets fotoCambiada before the request code is even checked.
        if (resultCode == RESULT_OK) {
            fotoCambiada = true;
            switch (requestCode) {
                case GALLERY_INTENT:
                    // Shows the image straight from the returned content Uri; it is copied into a
                    // file only later, in convertPicture.
                    Uri path = data.getData();
                    ivFoto.setImageURI(path);
                    break;

                case PHOTO_INTENT:
                    // Scanning makes the new file visible to the media store; its callback only
                    // logs.
                    MediaScannerConnection.scanFile(this, new String[]{mPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternaStorage", "Scanned " + path + ":");
                            Log.i("ExternaStorage", "-> Uri =: " + uri);
                        }
                    });

                    // Relies on mPath still naming the capture file, which the saved instance
                    // state preserves if the activity was recreated while the camera was open. If
                    // decoding fails, the bitmap is null and the view is cleared.
                    Bitmap bitmap = BitmapFactory.decodeFile(mPath);
                    ivFoto.setImageBitmap(bitmap);

                    break;
            }
        }
    }

    /**
     * Comprueba los permisos para utilizar la galería y lo activa o muestra un mensaje para permitirlos
     */
    private boolean myRequestStoragePermission() {
        // Returns true only when the options dialog can be shown right away: below Android M,
        // permissions are granted at install time; from M on, storage and camera must both already
        // be granted. Otherwise it starts a request, after an explanatory Snackbar if the system
        // says a rationale is due, and returns false.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M))
            return true;

        if ((checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (checkSelfPermission(CAMERA) == PackageManager.PERMISSION_GRANTED))
            return true;
        if ((shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) || (shouldShowRequestPermissionRationale(CAMERA))) {
            Snackbar.make(clSignUp, getResources().getString(R.string.writestoregepermission),
                    Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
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
        if (requestCode == PERMISSIONS) {
            // Both permissions must be granted. An empty result, as when the request is
            // interrupted, or any denial leads to the explanation dialog instead.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getResources().getString(R.string.accepted_permission), Toast.LENGTH_SHORT).show();
                showOptions();
            } else {
                showExplanation();
            }
        }
    }

    /**
     * Muestra un mensaje de error cuando no se aceptan los permisos solicitados
     */
    private void showExplanation() {
        // Its positive button opens this app's system settings page, so the permissions can be
        // granted by hand.
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(getResources().getString(R.string.denied_permissions));
        dialogo.setMessage(getResources().getString(R.string.permissions));
        dialogo.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialogo.setPositiveButton(getResources().getString(R.string.accepted_permission), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialogo.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture path across activity recreation, for example when this activity is
        // destroyed while the camera app is in front; onRestoreInstanceState reads it back.
        outState.putString("file_path", mPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPath = savedInstanceState.getString("file_path");
    }

    /**
     * Re-encodes whatever the photo view currently shows as JPEG at quality 80 into tmp.jpg and
     * points mPath at it, so gallery images and camera shots are uploaded from the same file. Any
     * failure is caught and only printed, after which the caller sends whatever mPath holds.
     * Examples are a directory that cannot be created (mFile stays null) or a drawable that is not
     * a BitmapDrawable.
     */
    private void convertPicture() {
        File mFile = null;
        File fileDirectory = new File(Environment.getExternalStorageDirectory(), MEDIA_DIRECTORY);
        boolean isDirectoryCreated = fileDirectory.exists();
        if (!isDirectoryCreated)
            isDirectoryCreated = fileDirectory.mkdirs();

        if (isDirectoryCreated) {
            String imageName = "tmp.jpg";

            mPath = Environment.getExternalStorageDirectory() + File.separator + MEDIA_DIRECTORY
                    + File.separator + imageName;
            mFile = new File(mPath);

            // Deleting the previous file first means a camera capture stored at the same path is
            // replaced by its re-encoded copy.
            if (mFile.exists()) {
                mFile.delete();
            }
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(mFile);
            Bitmap bmp = ((BitmapDrawable) ivFoto.getDrawable()).getBitmap();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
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

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a request is in flight, so the activity cannot close
        // before the callback runs.
        if (!doingSignUp) {
            super.onBackPressed();
        }
    }


    /**
     * Re-enables only the six text fields; the photo and the register button rely on doingSignUp
     * rather than being disabled.
     */
    private void enableViews() {
        tvFnac.setEnabled(true);
        tvNombre.setEnabled(true);
        tvApellidos.setEnabled(true);
        tvEmail.setEnabled(true);
        tvPassword2.setEnabled(true);
        tvPassword.setEnabled(true);

    }

    /**
     * Mirrors enableViews, so the text fields cannot be edited while the request is pending.
     */
    private void disableViews() {
        tvFnac.setEnabled(false);
        tvNombre.setEnabled(false);
        tvApellidos.setEnabled(false);
        tvEmail.setEnabled(false);
        tvPassword2.setEnabled(false);
        tvPassword.setEnabled(false);

    }
}
