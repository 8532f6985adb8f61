/*
 * Login screen with three sign-in routes: Facebook, Google, and the app's own email and password
 * form, which is posted to "user/signin". The Facebook and Google routes build or update a
 * CurrentUser, save it, publish it in AppData.CURRENT_USER and call guardarUsuarioEnBDWeb, which
 * opens MainActivity from its callback. The email route builds the user from the server reply in
 * taskServicePost instead. Results of the Google screen and of sign-up come back through
 * onActivityResult and are dispatched by request code. The login_btn_pressed flag ties the form's
 * request to back-button handling.
 */
package garteno.es.garteno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import garteno.es.garteno.Service.MyCallBack;
import garteno.es.garteno.Service.PostAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.model.CurrentUser;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class Presentation extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener, TaskDelegateService {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, and any
     * code not listed goes to the Facebook callback manager.
     */
    private final int RESULT_GOOGLE=1111;
    private final int RESULT_FACEBOOK=2222;
    private final int RESULT_OTS=3333;

    private Button btnLogin;
    private Button btnLogup;

    /**
     * Receives the activity results forwarded from onActivityResult and then runs the callback
     * registered on the Facebook button in onCreate.
     */
    private CallbackManager fbCallbackManager;
    private LoginButton fb_Login_button;
    /**
     * Built with enableAutoManage, so it follows this activity's lifecycle and reports connection
     * failures to onConnectionFailed.
     */
    private GoogleApiClient googleApiClient;
    private SignInButton ggl_Login_button;
    /**
     * Panel holding the email form; showLoginPanel opens it, and back or a successful sign-up
     * hides it.
     */
    private FrameLayout login_panel;

    /**
     * Progress bar for the email form only; the social logins use the separate
     * progressBarPresentacion view.
     */
    private ProgressBar pbLogin;

    /**
     * Looked up on each call to loginGarteNo, not in onCreate.
     */
    private TextInputEditText tePass;
    private TextInputEditText teUser;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentation);


        tvResult=(TextView) findViewById(R.id.txt_login_result);
        pbLogin= (ProgressBar) findViewById(R.id.progressBarLogin);
        // Stays hidden until loginGarteNo sends a request, and taskServicePost hides it again.
        pbLogin.setVisibility(View.GONE);
        btnLogin=(Button) findViewById(R.id.ots_login_btn);
        btnLogup=(Button) findViewById(R.id.ots_logup_btn);

        fbCallbackManager=CallbackManager.Factory.create();
        fb_Login_button = (LoginButton) findViewById(R.id.fb_login_button);
        // The "email" permission is requested so the Graph request in handleFaceBookLogin can read
        // the email field.
        fb_Login_button.setReadPermissions(Arrays.asList("email"));

        fb_Login_button.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFaceBookLogin(loginResult);
            }

            @Override
            public void onCancel() {
                ((ProgressBar) findViewById(R.id.progressBarPresentacion)).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.cancel_login, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                showLoginError();
            }
        });

        // requestEmail makes the signed-in account carry the email that handleGoogleLogin stores.
        GoogleSignInOptions gso=new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this,this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        ggl_Login_button = (SignInButton)findViewById(R.id.ggl_login_button);
        // SignInButton has no text setter, so the label is replaced through its inner TextView.
        setGooglePlusButtonText(ggl_Login_button, getString(R.string.google_signin_text));

        ggl_Login_button.setSize(SignInButton.SIZE_WIDE);
        ggl_Login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Google picker's result returns to onActivityResult under RESULT_GOOGLE.
                Intent intent=Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(intent,RESULT_GOOGLE);
            }
        });
        login_panel=(FrameLayout) findViewById(R.id.login_panel);
    }

    /**
     * Reads the Facebook profile, saves it as the current user and only then opens the main
     * screen. A Graph response with an error shows the login error.
     */
    private void handleFaceBookLogin(LoginResult loginResult) {
        // Built from the token's user id before the request runs; the concatenation is never null
        // or empty, so the check below always keeps this URL.
        final String urlFoto = "https://graph.facebook.com/"+loginResult.getAccessToken().getUserId()+"/picture?type=large";
        GraphRequest request=GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                if (response.getError()==null){
                    String user_lastname=me.optString("last_name");
                    String user_firstname = me.optString("first_name");
                    // The email is taken from the raw response JSON, while the name fields come
                    // from the me object.
                    String user_email = response.getJSONObject().optString("email");
                    CurrentUser cu= AppData.CURRENT_USER;
                    // With no user in memory, stored CurrentUser records are deleted and a new
                    // object is built; otherwise the existing object is updated in place and keeps
                    // any fields not set here.
                    if (cu==null){
                        CurrentUser.delete(CurrentUser.class);
                        cu=new CurrentUser();
                    }
                    cu.setEmail(user_email);
                    cu.setNombre(user_firstname);
                    String foto=AppData.NO_USER_IMAGE;
                    if (urlFoto!=null && !urlFoto.equals("")){
                        foto=urlFoto;
                    }
                    cu.setFotoperfil(foto);
                    cu.setApellidos(user_lastname);
                    cu.setTipousuario(AppData.USER_STANDARD);
                    cu.setActivado(1);
                    cu.setProcedencia(AppData.FROM_FACEBOOK);
                    // The user is saved before it becomes AppData.CURRENT_USER, and the profile
                    // picture is then copied locally under AppData.FOTO_PERFIL.
                    cu.save();
                    AppData.CURRENT_USER=cu;
                    AppData.glideSaveExternalBMPinLocal(Presentation.this, foto, AppData.FOTO_PERFIL);
                    // The main screen opens only when the web save calls back, so the progress bar
                    // stays up until then.
                    AppData.CURRENT_USER.guardarUsuarioEnBDWeb(new MyCallBack() {
                        @Override
                        public void callbackCall() {
                            goMainScreen();
                        }
                    });
                    // Ends the Facebook SDK session right after the save has started; the app
                    // keeps its own CurrentUser record.
                    LoginManager.getInstance().logOut();

                } else {
                    showLoginError();
                }
            }
        });
        Bundle parameters=new Bundle();
        // Graph returns only the fields requested here, and these are the three read in
        // onCompleted.
        parameters.putString("fields","last_name,first_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case RESULT_GOOGLE:
                // Shows the progress bar before handling; goMainScreen or showLoginError hides it.
                GoogleSignInResult result= Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // The progress bar is shown before handling; goMainScreen or showLoginError hides
                // it again.
                ProgressBar pb= (ProgressBar) findViewById(R.id.progressBarPresentacion);
                pb.setVisibility(View.VISIBLE);
                handleGoogleLogin(result);
                break;
            case RESULT_FACEBOOK:
                // Forwards the result to fbCallbackManager, which calls onSuccess, onCancel or
                // onError.
                fbCallbackManager.onActivityResult(requestCode,resultCode,data);
                break;
            case RESULT_OTS:
                // UserSignUp
                if (resultCode==RESULT_OK) {
                    login_panel.setVisibility(View.GONE);

                    Toast.makeText(this, getResources().
                            getString(R.string.signupmessage), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                // Any other request code, such as one used by the Facebook SDK, shows the social
                // progress bar and goes to the Facebook callback, whose handlers hide it again.
                ProgressBar pb2= (ProgressBar) findViewById(R.id.progressBarPresentacion);
                pb2.setVisibility(View.VISIBLE);
                fbCallbackManager.onActivityResult(requestCode,resultCode,data);

        }
    }

    /**
     * Mirrors handleFaceBookLogin with data from the Google account, but does not copy the picture
     * locally.
     */
    private void handleGoogleLogin(GoogleSignInResult result) {
        if (result.isSuccess()){
            GoogleSignInAccount account = result.getSignInAccount();
            String email = account.getEmail();
            String nombre = account.getDisplayName();
            String apellidos= account.getFamilyName();
            Uri urlFoto=account.getPhotoUrl();

            CurrentUser cu=AppData.CURRENT_USER;
            if (cu==null){
                CurrentUser.delete(CurrentUser.class);
                cu=new CurrentUser();
            }
            cu.setEmail(email);
            cu.setNombre(nombre);
            String foto=AppData.NO_USER_IMAGE;
            // A missing photo Uri leaves foto as AppData.NO_USER_IMAGE.
            if (urlFoto!=null && !urlFoto.equals("")){
                foto=urlFoto.toString();
            }
            cu.setFotoperfil(foto);
            cu.setApellidos(apellidos);
            cu.setTipousuario(AppData.USER_STANDARD);
            cu.setActivado(1);
            cu.setProcedencia(AppData.FROM_GOOGLE);
            cu.save();
            AppData.CURRENT_USER=cu;
            AppData.CURRENT_USER.guardarUsuarioEnBDWeb(new MyCallBack() {
                @Override
                public void callbackCall() {
                    goMainScreen();
                }
            });

            // Revokes the app's Google access for this account once the web save has started; only
            // a successful revoke is logged.
            Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if (status.isSuccess()) {
                        Log.i("PRESENTATION", "GOOGLE LOGOUT");
                    }
                }
            });

        }else {
            // The failure status is logged before the shared error toast.
            Log.e("ERROR_LOG",result.getStatus().toString());
            showLoginError();
        }
    }

    private void goMainScreen() {
        ((ProgressBar) findViewById(R.id.progressBarPresentacion)).setVisibility(View.GONE);
        Intent intent=new Intent(Presentation.this,MainActivity.class);
        // Clearing the task removes this screen, so back from MainActivity does not return to the
        // login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
         // A Google Play services connection failure is reported with the same toast as a failed
         // login.
         showLoginError();
    }

    private void showLoginError() {
        ((ProgressBar) findViewById(R.id.progressBarPresentacion)).setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), R.string.error_login, Toast.LENGTH_LONG).show();
    }

    public void showLoginPanel(View view) {
        login_panel.setVisibility(View.VISIBLE);
    }

    /**
     * Walks the button's children and sets the first TextView found, then stops; if no child is a
     * TextView, nothing changes.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * True from the moment a form request is sent until taskServicePost runs; while true, back
     * does not close the panel.
     */
    private boolean login_btn_pressed=false;

    public void loginGarteNo(View view) {
        tvResult.setText("");
        tePass = (TextInputEditText) findViewById(R.id.txtEditPass);
        teUser = (TextInputEditText) findViewById(R.id.txtEditUser);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so the result text and progress bar can be seen.
        imm.hideSoftInputFromWindow(tePass.getWindowToken(), 0);

        // Checks run in order: empty user, email pattern, empty password. Each one writes its
        // message and returns before any request is made; for example, "abc" fails the pattern and
        // shows invalid_email.
        if (teUser.getText().toString().equals("")){
            tvResult.setText(getString(R.string.empty_user));
            login_btn_pressed=false;
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(teUser.getText().toString()).matches()){
            tvResult.setText(getString(R.string.invalid_email));
            login_btn_pressed=false;
            return;
        }
        if (tePass.getText().toString().equals("")){
            tvResult.setText(getString(R.string.empty_pass));
            login_btn_pressed=false;
            return;
        }
        // Both buttons stay disabled until taskServicePost re-enables them, which prevents a
        // second sign-in or a sign-up during the request.
        btnLogin.setEnabled(false);
        btnLogup.setEnabled(false);
        pbLogin.setVisibility(View.VISIBLE);

        login_btn_pressed=true;
        String user=teUser.getText().toString();
        String password=tePass.getText().toString();

        Map<String,String> postData= new HashMap<>();
        postData.put("email",user);
        postData.put("password",password);

        // This activity is passed as the task's delegate; taskServicePost below resets the form
        // and reads the reply.
        PostAsync task = new PostAsync(Presentation.this, postData);
        task.execute("user/signin");
    }

    public void logupGarteNo(View view) {
        Intent intent=new Intent(Presentation.this,UserSignUp.class);
        // The result returns under RESULT_OTS, where only RESULT_OK closes the panel.
        startActivityForResult(intent,RESULT_OTS);
    }

    @Override
    public void onBackPressed() {
        // With the panel closed, back behaves normally. With it open, back closes it, unless a
        // login request is pending, in which case back does nothing.
        if (login_panel.getVisibility()==View.GONE){
            super.onBackPressed();
        }else{
            if (!login_btn_pressed) {
                login_panel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void taskServiceCompleted(JSONObject result) {
        // Only hides the bar; the reply itself is handled in taskServicePost.
        pbLogin.setVisibility(View.GONE);
    }

    @Override
    public boolean taskServicePost(JSONObject data) {
        // The form is reset before the reply is read, so the buttons come back on success,
        // failure, null or malformed data.
        pbLogin.setVisibility(View.GONE);
        btnLogin.setEnabled(true);
        btnLogup.setEnabled(true);
        login_btn_pressed=false;
        if (data!=null){
            try {
                // The expected reply has STATUS "OK" and DATA holding "usuario" and "token". A
                // JSONException only prints the stack trace, so the user sees the reset form with
                // no message.
                if (((String) data.get("STATUS")).equals("OK")){
                    Gson gson = new Gson();
                    JSONObject jsData = data.getJSONObject("DATA");
                    JSONObject jsUser= jsData.getJSONObject("usuario");

                    // Gson maps the usuario JSON onto a new CurrentUser, which replaces any user
                    // already in memory.
                    JsonElement element = gson.fromJson (jsUser.toString(), JsonElement.class);
                    AppData.CURRENT_USER = gson.fromJson (element, CurrentUser.class);
                    String token = jsData.getString("token");
                    AppData.CURRENT_USER.setToken(token);
                    AppData.CURRENT_USER.setProcedencia(AppData.FROM_OTS);

                    // All stored CurrentUser records are removed first, so only the new user is
                    // saved.
                    CurrentUser.deleteAll(CurrentUser.class);
                    AppData.CURRENT_USER.save();
                    goMainScreen();
                }else{
                    tvResult.setText(getString(R.string.login_error));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            tvResult.setText(getString(R.string.login_error));
        }
        // Returns false on every path.
        return false;
    }

    @Override
    public void taskGetImage(Bitmap bmp) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points AppData.context at this activity each time it comes to the front.
        AppData.context=this;
    }

    //********************************************* THREADs
    // ---------------------------- THREAD GUARDAR FOTO PERFIL
    private class ThreadSaveFoto extends Thread {
        /**
         * Worker thread that saves a profile bitmap through AppData.CURRENT_USER, using the
         * noimage drawable when no bitmap is given; CURRENT_USER must be set before it starts.
         */
        Bitmap bmp;
        Context context;
        public ThreadSaveFoto(Bitmap bmp, Context context) {
            this.bmp = bmp;
            this.context=context;
        }
        @Override
        public void run() {
            if (bmp==null){
                bmp= BitmapFactory.decodeResource(getResources(),R.drawable.noimage);
            }
            AppData.CURRENT_USER.saveFotoPerfilBmp(context, bmp);
        }
    }
}
