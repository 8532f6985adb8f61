/*
 * Holds the signed-in user's profile as a Sugar ORM record, stored in a local table whose columns
 * mirror the fields and found again by user type through findByTipo. Besides plain accessors, it
 * keeps photo slots as PNG files under an app-specific external folder chosen by the user type.
 * Seven load, seven save and seven delete wrappers pass through saveImage, getFotoBmp and
 * deleteFoto, which share one folder and slot-range switch. guardarUsuarioEnBDWeb sends the email
 * to the server and, on an OK reply, stores the returned token in AppData.CURRENT_USER and saves
 * it.
 */
package garteno.es.garteno.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.orm.SugarRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garteno.es.garteno.Service.MyCallBack;
import garteno.es.garteno.Service.PostAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SugarRecord persists each field as a column, and save() writes the current values. The query
 * string in findByTipo names the tipousuario column directly, so renaming that field breaks the
 * lookup without a compile error.
 */
public class CurrentUser extends SugarRecord {
    private int tipousuario; //3 es artista, 4 es local, 5 es admin
    private int procedencia;
    private int mid; //id del usuario
    private String nombre;
    private String nartista;
    private String nlocal;
    private String apellidos;
    private String email;
    private String token;
    private String fotoperfil;
    private String foto1;
    private String foto2;
    private String foto3;
    private String foto4;
    private String foto5;
    private String foto6;
    private int tipo_espectaculo;
    private String localidad;
    private String pweb;
    private String desc_espectaculo;
    private String descripcion;
    private String integrantes;
    private int cache;
    private String video;
    private int recursos;
    private int destacado;
    private int premium;
    private int activado;
    private int registrado;
    private String horario;
    private String direccion;

    private double latitud;
    private double longitud;

    /**
     * Sugar ORM builds records through a no-argument constructor when it loads rows, so this one
     * must stay even though it sets nothing; numbers start at 0 and strings at null.
     */
    public CurrentUser(){}

    /**
     * Neighbouring parameters often share a type, int or String, so a call that swaps two of them,
     * for example nartista and nlocal, still compiles and fills the wrong columns. Nothing is
     * stored until the caller calls save().
     */
    public CurrentUser(int tipousuario, int procedencia, int mid, String nombre, String nartista, String nlocal, String apellidos, String email, String token, String fotoperfil, String foto1, String foto2, String foto3, String foto4, String foto5, String foto6, int tipo_espectaculo, String localidad, String pweb, String desc_espectaculo, String descripcion, String integrantes, int cache, String video, int recursos, int destacado, int premium, int activado, int registrado, String horario, String direccion, double latitud, double longitud) {
        this.tipousuario = tipousuario;
        this.procedencia = procedencia;
        this.mid = mid;
        this.nombre = nombre;
        this.nartista = nartista;
        this.nlocal = nlocal;
        this.apellidos = apellidos;
        this.email = email;
        this.token = token;
        this.fotoperfil = fotoperfil;
        this.foto1 = foto1;
        this.foto2 = foto2;
        this.foto3 = foto3;
        this.foto4 = foto4;
        this.foto5 = foto5;
        this.foto6 = foto6;
        this.tipo_espectaculo = tipo_espectaculo;
        this.localidad = localidad;
        this.pweb = pweb;
        this.desc_espectaculo = desc_espectaculo;
        this.descripcion = descripcion;
        this.integrantes = integrantes;
        this.cache = cache;
        this.video = video;
        this.recursos = recursos;
        this.destacado = destacado;
        this.premium = premium;
        this.activado = activado;
        this.registrado = registrado;
        this.horario = horario;
        this.direccion = direccion;
        this.latitud = latitud;
        this.longitud = longitud;
    }

    public int getTipousuario() {
        return tipousuario;
    }

    /**
     * Binds tipo as a string to the placeholder and returns the first matching row, or null when
     * there is none; with several rows of the same type, the query sets no ordering, so which row
     * comes first is up to the database.
     */
    public static CurrentUser findByTipo(int tipo){
        List<CurrentUser> currentUsers = CurrentUser.find(CurrentUser.class, "tipousuario = ?", Integer.toString(tipo));
        if(currentUsers.size() <= 0){
            return null;
        }else{
            return currentUsers.get(0);
        }
    }


    public void setTipousuario(int tipousuario) {
        this.tipousuario = tipousuario;
    }

    public int getProcedencia() {
        return procedencia;
    }

    public void setProcedencia(int procedencia) {
        this.procedencia = procedencia;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getNartista() {
        return nartista;
    }

    public void setNartista(String nartista) {
        this.nartista = nartista;
    }

    public String getNlocal() {
        return nlocal;
    }

    public void setNlocal(String nlocal) {
        this.nlocal = nlocal;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFotoperfil() {
        return fotoperfil;
    }

    public void setFotoperfil(String fotoperfil) {
        this.fotoperfil = fotoperfil;
    }

    public String getFoto1() {
        return foto1;
    }

    public void setFoto1(String foto1) {
        this.foto1 = foto1;
    }

    public String getFoto2() {
        return foto2;
    }

    public void setFoto2(String foto2) {
        this.foto2 = foto2;
    }

    public String getFoto3() {
        return foto3;
    }

    public void setFoto3(String foto3) {
        this.foto3 = foto3;
    }

    public String getFoto4() {
        return foto4;
    }

    public void setFoto4(String foto4) {
        this.foto4 = foto4;
    }

    public String getFoto5() {
        return foto5;
    }

    public void setFoto5(String foto5) {
        this.foto5 = foto5;
    }

    public String getFoto6() {
        return foto6;
    }

    public void setFoto6(String foto6) {
        this.foto6 = foto6;
    }

    public int getTipo_espectaculo() {
        return tipo_espectaculo;
    }

    public void setTipo_espectaculo(int tipo_espectaculo) {
        this.tipo_espectaculo = tipo_espectaculo;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getPweb() {
        return pweb;
    }

    public void setPweb(String pweb) {
        this.pweb = pweb;
    }

    public String getDesc_espectaculo() {
        return desc_espectaculo;
    }

    public void setDesc_espectaculo(String desc_espectaculo) {
        this.desc_espectaculo = desc_espectaculo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getIntegrantes() {
        return integrantes;
    }

    public void setIntegrantes(String integrantes) {
        this.integrantes = integrantes;
    }

    public int getCache() {
        return cache;
    }

    public void setCache(int cache) {
        this.cache = cache;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getRecursos() {
        return recursos;
    }

    public void setRecursos(int recursos) {
        this.recursos = recursos;
    }

    /**
     * Returns the stored int, not a boolean, so callers compare it against a value; the same holds
     * for isPremium, isActivado and isRegistrado.
     */
    public int isDestacado() {
        return destacado;
    }

    public void setDestacado(int destacado) {
        this.destacado = destacado;
    }

    public int isPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    public int isActivado() {
        return activado;
    }

    public void setActivado(int activado) {
        this.activado = activado;
    }

    public int isRegistrado() {
        return registrado;
    }

    public void setRegistrado(int registrado) {
        this.registrado = registrado;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }




    //manejadores de archivos

    /**
     * Guarda una imagen con su id
     * @param context context
     * @param ImageToSave Bitmap a guardar
     * @param numPhoto Numero de la foto, 0,1,2,3... segun la foto
     * @return Devuelve true si la guardó correctamente
     */
    private boolean saveImage(Context context, Bitmap ImageToSave, int numPhoto) {
        // result is set false only by the two catch blocks; the range and storage checks return
        // early instead.
        boolean result = true;
        String NameOfFolder = "/GarteNo";
        int maxFoto;
        // Picks the subfolder and the highest accepted slot from the user type: artista allows
        // slots 0 to 6, local 0 to 4, admin and any other value only 0. getFotoBmp and deleteFoto
        // repeat this switch, and all three must stay in step or a saved photo will not be found
        // or deleted.
        switch (getTipousuario()){
            default:
                NameOfFolder += "/user";
                maxFoto = 0;
                break;
            case AppData.USER_ARTISTA:
                NameOfFolder += "/artista";
                maxFoto = 6;
                break;
            case AppData.USER_LOCAL:
                NameOfFolder += "/local";
                maxFoto = 4;
                break;
            case AppData.USER_ADMIN:
                NameOfFolder += "/admin";
                maxFoto = 0;
                break;
        }

        // Example: a local has maxFoto 4, so a slot value of 5 returns false before any file is
        // touched or toast shown.
        if(numPhoto < 0 || numPhoto > maxFoto)
            return false;


        String NameOfFile = "foto"+numPhoto;
        String file_path;
        // When storage is not writable, the else branch returns false without the toast that a
        // write error shows.
        if (AppData.isExternalStorageWritable()) {
            File file;
            // Root is the app's external files directory for a type named after the data
            // directory's absolute path, then /GarteNo and the type folder; getFotoBmp and
            // deleteFoto build the same prefix.
            file_path = context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath()+NameOfFolder;

            File dir = new File(file_path);
            // The result of mkdirs is not checked; a directory that could not be made surfaces as
            // a FileNotFoundException when the stream opens, which the first catch handles.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The file name is foto<slot>.png, e.g. slot 3 of an artista becomes
            // .../GarteNo/artista/foto3.png. Saving again overwrites it.
            file = new File(dir, NameOfFile + ".png");

            // The stream is closed on leaving the block, also when compress or flush throws.
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                // The PNG encoder is lossless and ignores the quality value 100.
                ImageToSave.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                // On success the file goes to the media scanner and a line is logged; either catch
                // path shows a short toast and makes the method return false.
                MakeSureFileWasCreatedThenMakeAvabile(file, context);
                AbleToSave(context);
            } catch (FileNotFoundException e) {
                result = false;
                UnableToSave(context);
            } catch (IOException e) {
                result = false;
                UnableToSave(context);
            }
        } else {
            return false;
        }

        return result;
    }

    /**
     * Asks the system media scanner to index this one path; the completion listener is empty, so
     * nothing waits for or reacts to the scan.
     */
    private void MakeSureFileWasCreatedThenMakeAvabile(File file, Context TheThis) {
        MediaScannerConnection.scanFile(TheThis, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }



    private String getCurrentDateAndTime() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-\u00adss");
        String formattedDate = df.format(c.getTime());

        return formattedDate;
    }

    /**
     * Toast.makeText needs a thread with a Looper, so saveImage should run on such a thread, such
     * as the main thread, in case a write fails.
     */
    private void UnableToSave(Context TheThis) {
        Toast.makeText(TheThis, "\u00a1No se ha podido guardar la imagen!", Toast.LENGTH_SHORT).show();
    }

    private void AbleToSave(Context TheThis) {
        Log.i("IMAGEN_GUARDADA", "IMAGEN GUARDADA");
    }



    /**
     * Each getter passes one AppData slot constant to getFotoBmp; whether the slot is accepted
     * depends on this user's type, so a constant above that type's maxFoto yields null.
     */
    public Bitmap getFotoPerfilBmp(Context context){
        return getFotoBmp(context, AppData.FOTO_PERFIL);
    }

    public Bitmap getFoto1Bmp(Context context){
        return getFotoBmp(context, AppData.FOTO1);
    }

    public Bitmap getFoto2Bmp(Context context){
        return getFotoBmp(context, AppData.FOTO2);
    }

    public Bitmap getFoto3Bmp(Context context){
        return getFotoBmp(context, AppData.FOTO3);
    }

    public Bitmap getFoto4Bmp(Context context){
        return getFotoBmp(context, AppData.FOTO4);
    }

    public Bitmap getFoto5Bmp(Context context){
        return getFotoBmp(context, AppData.FOTO5);
    }

    public Bitmap getFoto6Bmp(Context context){
        return getFotoBmp(context, AppData.FOTO6);
    }


    /**
     * The save wrappers mirror the getters, forwarding one slot constant each to saveImage and
     * returning its result.
     */
    public boolean saveFotoPerfilBmp(Context context, Bitmap ImageToSave){
        return saveImage(context, ImageToSave, AppData.FOTO_PERFIL);
    }

    public boolean saveFoto1Bmp(Context context, Bitmap ImageToSave){
        return saveImage(context, ImageToSave, AppData.FOTO1);
    }

    public boolean saveFoto2Bmp(Context context, Bitmap ImageToSave){
        return saveImage(context, ImageToSave, AppData.FOTO2);
    }

    public boolean saveFoto3Bmp(Context context, Bitmap ImageToSave){
        return saveImage(context, ImageToSave, AppData.FOTO3);
    }

    public boolean saveFoto4Bmp(Context context, Bitmap ImageToSave){
        return saveImage(context, ImageToSave, AppData.FOTO4);
    }

    public boolean saveFoto5Bmp(Context context, Bitmap ImageToSave){
        return saveImage(context, ImageToSave, AppData.FOTO5);
    }

    public boolean saveFoto6Bmp(Context context, Bitmap ImageToSave){
        return saveImage(context, ImageToSave, AppData.FOTO6);
    }

    /**
     * Obtiene la foto pedida a traves de context
     * @param context context
     * @param numFoto numero de la foto, 0 es la foto de perfil
     * @return si existe devuelve el bmp de la foto, si no devuelve nulo
     */
    private Bitmap getFotoBmp(Context context, int numFoto){
        // bmp stays null unless every step succeeds: null means storage not writable, slot out of
        // range, no file, or a file BitmapFactory could not decode.
        Bitmap bmp = null;
        String fotoPerfil;
        if (AppData.isExternalStorageWritable()) {
            fotoPerfil = context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath()+"/GarteNo";

            int maxFoto;
            // Folder and range come from this instance's type, as in saveImage and deleteFoto.
            switch (getTipousuario()){
                default:
                    fotoPerfil += "/user";
                    maxFoto = 0;
                    break;
                case AppData.USER_ARTISTA:
                    fotoPerfil += "/artista";
                    maxFoto = 6;
                    break;
                case AppData.USER_LOCAL:
                    fotoPerfil += "/local";
                    maxFoto = 4;
                    break;
                case AppData.USER_ADMIN:
                    fotoPerfil += "/admin";
                    maxFoto = 0;
                    break;
            }

            // Same range rule as saveImage, but answering null rather than false.
            if(numFoto < 0 || numFoto > maxFoto)
                return null;


            // Example: an artista asking for slot 2 reads <root>/GarteNo/artista/foto2.png, the
            // name saveImage writes for that slot.
            fotoPerfil += "/foto"+numFoto+".png";


            File fp = new File(fotoPerfil);
            // decodeFile loads the image at full size with no sampling, so memory use grows with
            // the pixel count.
            if(fp.exists()){
                bmp = BitmapFactory.decodeFile(fotoPerfil);
            }
        }

        return bmp;
    }


    private boolean deleteFoto(Context context, int numFoto){
        // borrada ends true when the file was deleted or was already absent, and false when
        // storage is not writable, the slot is out of range or delete() fails.
        boolean borrada = false;
        String fotoPerfil;
        if (AppData.isExternalStorageWritable()) {
            fotoPerfil = context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath()+"/GarteNo";

            int maxFoto;
            switch (getTipousuario()){
                default:
                    fotoPerfil += "/user";
                    maxFoto = 0;
                    break;
                case AppData.USER_ARTISTA:
                    fotoPerfil += "/artista";
                    maxFoto = 6;
                    break;
                case AppData.USER_LOCAL:
                    fotoPerfil += "/local";
                    maxFoto = 4;
                    break;
                case AppData.USER_ADMIN:
                    fotoPerfil += "/admin";
                    maxFoto = 0;
                    break;
            }

            if(numFoto < 0 || numFoto > maxFoto)
                return false;

            fotoPerfil += "/foto"+numFoto+".png";

            File fdelete = new File(fotoPerfil);
            if (fdelete.exists()) {
                if (fdelete.delete()) {
                    borrada = true;
                    System.out.println("file Deleted :" + fotoPerfil);
                } else {
                    System.out.println("file not Deleted :" + fotoPerfil);
                }
            }else{
                // So deleting an empty slot twice returns true both times.
                borrada = true;//si no existe entonces la hemos borrado
            }
        }

        return borrada;
    }

    public boolean deleteFotoPerfil(Context context){
        return deleteFoto(context, AppData.FOTO_PERFIL);
    }

    public boolean deleteFoto1(Context context){
        return deleteFoto(context, AppData.FOTO1);
    }

    public boolean deleteFoto2(Context context){
        return deleteFoto(context, AppData.FOTO2);
    }

    public boolean deleteFoto3(Context context){
        return deleteFoto(context, AppData.FOTO3);
    }

    public boolean deleteFoto4(Context context){
        return deleteFoto(context, AppData.FOTO4);
    }

    public boolean deleteFoto5(Context context){
        return deleteFoto(context, AppData.FOTO5);
    }

    public boolean deleteFoto6(Context context){
        return deleteFoto(context, AppData.FOTO6);
    }

    /**
     * Runs deleteFotoPerfil, then deleteFoto1 to deleteFoto6; && stops at the first false, leaving
     * later slots untouched. A slot constant beyond this type's maxFoto makes deleteFoto return
     * false and ends the chain there.
     */
    public boolean deleteAllFotos(Context context){
        return (deleteFotoPerfil(context) && deleteFoto1(context) && deleteFoto2(context)&& deleteFoto3(context)&& deleteFoto4(context)&& deleteFoto5(context)&& deleteFoto6(context));
    }



    /**
     * Hands PostAsync a map holding only the key email, read from this instance, and runs it with
     * the argument signinup; the reply is handled in taskServicePost.
     */
    public void guardarUsuarioEnBDWeb(final MyCallBack myCallBack){
        Map<String, String> postData = new HashMap<String, String>();
        String email = this.email;
        postData.put("email",email);
        new PostAsync(new TaskDelegateService() {
            // Left empty; all reply handling is in taskServicePost.
            @Override
            public void taskServiceCompleted(JSONObject result) {

            }

            @Override
            public boolean taskServicePost(JSONObject data) {
                // Returns true for any non-null reply, also when STATUS is not OK or parsing
                // fails, and false only for null.
                if (data != null) {
                    String status = null;
                    try {
                        // A reply without STATUS makes get throw JSONException, which is caught
                        // and printed, so no token is saved and the callback is not run.
                        status = (String) data.get("STATUS");

                        if (status.equals("OK")) {
                            // guardamos el token recibido en el usuario actual
                            String token = data.getJSONObject("DATA").getString("token");
                            // The token is set and saved on AppData.CURRENT_USER, not on the
                            // instance this method was called on; the two match only when this
                            // object is that shared user.
                            AppData.CURRENT_USER.setToken(token);
                            AppData.CURRENT_USER.save();
                            // myCallBack may be null; when given, it runs only on an OK reply,
                            // after the token is saved.
                            if (myCallBack != null) {
                                myCallBack.callbackCall();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                return false;
            }

            // Left empty, so any bitmap passed here is dropped.
            @Override
            public void taskGetImage(Bitmap bm) {

            }
        }, postData).execute("signinup");
    }

}
