/*
 * Static helper hub for the app that holds shared constants, static caches and the current user,
 * loads server images through Glide with the user's token, formats dates, phone numbers and
 * distances, and shares events. Sharing runs in a fixed order: compartirEvento builds a chooser
 * dialog and stores it, glideSaveExternalBMPinLocal downloads the event picture and copyFile
 * writes it under files/shared, and only then is the dialog shown. Picking an option builds an
 * ACTION_SEND intent through prepareIntent that points at that same file. The image helpers read
 * CURRENT_USER, which init fills, and hand downloaded pictures back to it for saving.
 */
package garteno.es.garteno.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import garteno.es.garteno.R;
import garteno.es.garteno.model.Artista;
import garteno.es.garteno.model.ArtistaMin;
import garteno.es.garteno.model.Comunidad;
import garteno.es.garteno.model.CurrentUser;
import garteno.es.garteno.model.EventosContent;
import garteno.es.garteno.model.Localidad;
import garteno.es.garteno.model.Provincia;
import garteno.es.garteno.model.TipoEvento;

/**
 * Everything is static, so the instance from getInstance is only needed to call init.
 */
public class AppData {

    public static final String APPNAME = "GarteNo";

    //PETICIONES SERVIDOR
    public static final String SERVER_BASE_URI = System.getProperty("garteno.server.uri", "https://eventhub.example/");
    /**
     * Built by plain concatenation, so SERVER_BASE_URI must end with a slash for this to form a
     * valid path; the default value does.
     */
    public static final String REST_BASE_URI = SERVER_BASE_URI+"restapi/v1/";

    public static final String FAVORITOS_O_BUSQUEDA = "FavoritosOBusqueda";
    /*Tipo de usuario*/
    public static final int USER_STANDARD = 0;
    /**
     * User-type codes run upward from 0 to 5, and init looks up the CurrentUser whose type is
     * USER_STANDARD.
     */
    public static final int USER_REGISTERED = 1;
    public static final int USER_PREMIUM = 2;
    public static final int USER_ARTISTA = 3;
    public static final int USER_LOCAL = 4;
    public static final int USER_ADMIN = 5;

    /*Constantes de provincia+localidad*/
    public static final String ID_LOCAL = "ID_LOCAL";
    public static final int LF_FROM_EVENTO = 0;
    public static final int LF_FROM_FAVORITOS = 1;

    public static final String ARG_ITEM_ID = "ArtistaIdentificadorPremium";
    public static final String ARG_ITEM_ID_OTROS = "ArtistaIdentificadorOtros";
    public static final String ARG_ID_EVENTO = "IdEvento";
    public static final int OPEN_HOME = 0;
    public static final int OPEN_FAVORITOS = 1;
    public static final int OPEN_BUSQUEDA = 2;
    public static final int IS_PREMIUM = 1;
    public static final int IS_DESTACADO = 0;

    public static final String TAG_FRAGMENT_EVENT_LIST = "FragmentEventList";
    public static final int AMIN_FROM_SEARCH = 0;
    public static final int AMIN_FROM_FAVORITOS = 1;

    /**
     * Fallback image on the same server, used by the Glide helpers and compartirEvento whenever a
     * picture URL is null or empty.
     */
    public static final String NO_IMAGE = SERVER_BASE_URI + "img/noimage.png";
    public static final String NO_USER_IMAGE = SERVER_BASE_URI + "img/nouser.png";

    public static final String FROM__TAG = "FROM_LOCALES_ARTISTAS_FAV";
    /*Lista de fotos*/
    public static final int FOTO_PERFIL = 0;
    /**
     * Index of the picture slot; glideSaveBMPinLocal and glideSaveExternalBMPinLocal switch on
     * these to pick the matching CurrentUser save method.
     */
    public static final int FOTO1 = 1;
    public static final int FOTO2 = 2;
    public static final int FOTO3 = 3;
    public static final int FOTO4 = 4;
    public static final int FOTO5 = 5;
    public static final int FOTO6 = 6;
    /**
     * Not a user photo slot: only glideSaveExternalBMPinLocal handles it, writing the bitmap to
     * the shared file instead of the user profile.
     */
    public static final int FOTO_EVENTO_SHARE = 7;
    /** The share dialog of the last compartirEvento, shown once that event's picture is saved. */
    private static AlertDialog.Builder dialogoCompartir;

    /*from*/
    public static final String FROM = "FROM";
    public static final int FROM_FAVORITOS = 0;
    public static final int FROM_ARTISTAS = 1;
    public static final int FROM_LOCALES = 2;
    public static final int FROM_GOOGLE = 10;
    public static final int FROM_FACEBOOK = 20;
    public static final int FROM_OTS = 30;

    public static final int LISTA_EVENTO_PRIMARY = 0;
    public static final int LISTA_EVENTO_SECONDARY = 2;

    public static final String SEARCH_QUERY = "SearchQuery";
    public static Context context;
    /**
     * Shared mutable caches that screens read and replace; each list starts empty and each single
     * object starts freshly built, so readers never see null here at startup.
     */
    public static List<Artista> ARTISTAS_PREMIUM = new ArrayList<>();
    public static List<EventosContent.Evento> EVENTOS_DESTACADOS = new ArrayList<>();
    public static List<EventosContent.EventoMin> EVENTOS_MIN = new ArrayList<>();
    public static EventosContent.Evento EVENTO = new EventosContent.Evento();
    public static Artista ARTISTA = new Artista();

    /**
     * File name that copyFile writes and prepareIntent shares; both must use the same value or the
     * shared intent points at a missing file.
     */
    public static String EVENT_FILE_PICTURE = "eventfile.png";
    private static AppData app = null;

    public static List<Comunidad> COMUNIDADES= new ArrayList<>();
    public static List<Provincia> PROVINCIAS=new ArrayList<>();
    public static List<Localidad> LOCALIDADES=new ArrayList<>();
    public static List<TipoEvento> GENEROSEVENTOS = new ArrayList<>();
    public static List<TipoEvento> MUSICAEVENTOS = new ArrayList<>();
    public static List<ArtistaMin> ARTISTAMIN = new ArrayList<>();

    /**
     * Creates the instance lazily on the first call and returns that same object afterwards.
     */
    public static AppData getInstance() {
        if (app == null) {
            app = new AppData();
        }
        return app;
    }

    //FILTROS
    public static final String SEPARATOR_FILTER = ";;";

    //WHATSAPP BOOL
    private static boolean isWhatsapp = false;

    //FAVORITOS y USER
    public static CurrentUser CURRENT_USER = null;

    /**
     * Must run before any Glide helper, since they read CURRENT_USER's token and save through it.
     */
    public void init() {
        CURRENT_USER = CurrentUser.findByTipo(AppData.USER_STANDARD);
    }

    /**
     * Only the fully mounted state counts as writable; read-only media returns false here.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        // Unlike the writable check, a read-only mount is accepted as well.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Loads the URL into the view with the user's token in the Authorization header, a loading
     * placeholder, an error drawable on failure and a center crop.
     */
    public static boolean getGlide(Context context, String mUrl, final ImageView imageView) {
        boolean carga = true;
        try {
            //obtengo cabecera de token
            Headers headers = new LazyHeaders.Builder().addHeader("Authorization", CURRENT_USER.getToken()).build();
            // A null or empty URL is swapped for NO_IMAGE so Glide always has something to
            // request.
            if (mUrl == null || mUrl.equals("")) {
                mUrl = NO_IMAGE;
            }

            GlideUrl url = new GlideUrl(mUrl, headers);
            Glide.with(context).load(url)
                    .apply(new RequestOptions()
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.notfound)
                    .centerCrop())
                    .into(imageView);
        } catch (Exception e) {
            // Any exception while building the request, for example when CURRENT_USER is not set
            // yet, is logged and reported with a toast instead of propagating.
            Log.e("ERROR-GLIDE", e.getLocalizedMessage());
            Toast.makeText(context, context.getString(R.string.load_picture_error), Toast.LENGTH_SHORT).show();
        }
        // carga is never changed, so the method returns true on every path; load failures show up
        // only as the error drawable or the toast.
        return carga;
    }

    /**
     * Downloads an authenticated image and stores it as the numImage photo of CURRENT_USER;
     * CURRENT_USER must be set, as there is no try block around the token read.
     */
    public static void glideSaveBMPinLocal(final Context context, String mUrl, final int numImage) {
        //obtengo cabecera de token
        Headers headers = new LazyHeaders.Builder().addHeader("Authorization", CURRENT_USER.getToken()).build();
        if (mUrl == null || mUrl.equals("")) {
            mUrl = NO_IMAGE;
        }

        GlideUrl url = new GlideUrl(mUrl, headers);

        // A custom target is used so the bitmap goes to CurrentUser's save methods rather than
        // into a view.
        BaseTarget<BitmapDrawable> target = new BaseTarget<BitmapDrawable>() {

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Log.e("GLIDE_ERROR","Error al cargar la foto");
            }

            @Override
            public void onResourceReady(BitmapDrawable bitmap, Transition<? super BitmapDrawable> transition) {

                // numImage selects the slot, e.g. FOTO3 calls saveFoto3Bmp; any other value,
                // FOTO_EVENTO_SHARE included, downloads the image and discards it.
                switch (numImage) {
                    case FOTO_PERFIL:
                        AppData.CURRENT_USER.saveFotoPerfilBmp(context, bitmap.getBitmap());
                        break;
                    case FOTO1:
                        AppData.CURRENT_USER.saveFoto1Bmp(context, bitmap.getBitmap());
                        break;
                    case FOTO2:
                        AppData.CURRENT_USER.saveFoto2Bmp(context, bitmap.getBitmap());
                        break;
                    case FOTO3:
                        AppData.CURRENT_USER.saveFoto3Bmp(context, bitmap.getBitmap());
                        break;
                    case FOTO4:
                        AppData.CURRENT_USER.saveFoto4Bmp(context, bitmap.getBitmap());
                        break;
                    case FOTO5:
                        AppData.CURRENT_USER.saveFoto5Bmp(context, bitmap.getBitmap());
                        break;
                    case FOTO6:
                        AppData.CURRENT_USER.saveFoto6Bmp(context, bitmap.getBitmap());
                        break;
                    default:
                        break;
                }
            }


            @Override
            public void getSize(SizeReadyCallback cb) {
                // Reporting SIZE_ORIGINAL asks Glide for the full-resolution bitmap instead of one
                // scaled to a view.
                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }

            // Nothing to remove, because getSize answers the callback immediately and never keeps
            // it.
            @Override
            public void removeCallback(SizeReadyCallback cb) {
            }
        };

        Glide.with(context).load(url).into((Target) target);

    }

    /**
     * Same flow as glideSaveBMPinLocal but without the Authorization header, and with the extra
     * FOTO_EVENTO_SHARE case that drives event sharing.
     */
    public static void glideSaveExternalBMPinLocal(final Context context, String mUrl, final int numImage) {

        if (mUrl == null || mUrl.equals("")) {
            mUrl = NO_IMAGE;
        }

        GlideUrl url = new GlideUrl(mUrl);

        BaseTarget<BitmapDrawable> target = new BaseTarget<BitmapDrawable>() {

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Log.e("GLIDE_ERROR","Error al cargar la foto");
                // Only the share flow tells the user about a failed download; photo-slot failures
                // are just logged.
                if(numImage == FOTO_EVENTO_SHARE)
                    Toast.makeText(context,context.getString(R.string.error_sharing), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResourceReady(BitmapDrawable bitmap, Transition<? super BitmapDrawable> transition) {

                switch (numImage) {
                    case FOTO_PERFIL:
                        AppData.CURRENT_USER.saveFotoPerfilBmp(context, bitmap.getBitmap());
                        break;
                    case FOTO1:
                        AppData.CURRENT_USER.saveFoto1Bmp(context, bitmap.getBitmap());
                        break;
                    case FOTO2:
                        AppData.CURRENT_USER.saveFoto2Bmp(context, bitmap.getBitmap());
                        break;
                    case FOTO3:
                        AppData.CURRENT_USER.saveFoto3Bmp(context, bitmap.getBitmap());
                        break;
                    case FOTO4:
                        AppData.CURRENT_USER.saveFoto4Bmp(context, bitmap.getBitmap());
                        break;
                    case FOTO5:
                        AppData.CURRENT_USER.saveFoto5Bmp(context, bitmap.getBitmap());
                        break;
                    case FOTO6:
                        AppData.CURRENT_USER.saveFoto6Bmp(context, bitmap.getBitmap());
                        break;
                    // context must be an Activity here, because copyFile and later prepareIntent
                    // cast it.
                    case FOTO_EVENTO_SHARE:
                        // The dialog built by the last compartirEvento call is shown only after
                        // the picture is written, so the share intent never points at a missing or
                        // stale file.
                        if(!copyFile((Activity)context,bitmap.getBitmap()))
                            Toast.makeText(context,context.getString(R.string.error_sharing), Toast.LENGTH_SHORT).show();
                        else
                            dialogoCompartir.show();
                        break;
                    default:
                        break;
                }
            }


            @Override
            public void getSize(SizeReadyCallback cb) {
                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }

            @Override
            public void removeCallback(SizeReadyCallback cb) {
            }
        };

        Glide.with(context).load(url).into((Target) target);

    }

    /**
     * Returns the date plus dias days as dd-MM-yyyy; a null date means now, and dias 0 skips the
     * calendar step.
     */
    public static String sumarDiasAFechaUser(Date fecha, int dias) {
        if (fecha == null) {
            fecha = new Date();
        }
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        if (dias == 0) {
            return df.format(fecha);
        } else {
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(fecha);

            // Adding to DAY_OF_YEAR rolls over month and year ends, and a negative dias moves
            // backwards.
            calendar.add(Calendar.DAY_OF_YEAR, dias);
            fecha = calendar.getTime();

            return df.format(fecha);
        }
    }

    /**
     * Converts a yyyy-MM-dd string to dd-MM-yyyy after adding dias days; text that cannot be
     * parsed yields the literal NO DATE.
     */
    public static String sumarDiasAFechaUser(String fecha, int dias) {
        boolean error = false;
        DateFormat dfOriginal = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        // Default result kept when parsing fails, because the calendar would otherwise still hold
        // today's date.
        String sFecha = "NO DATE";
        Date fech = null;
        Calendar calendar = Calendar.getInstance();

        try {
            fech = dfOriginal.parse(fecha);
            calendar.setTime(fech);

            calendar.add(Calendar.DAY_OF_YEAR, dias);
        } catch (ParseException pe) {
            error = true;
            Log.e("AppDataERROR", "Error convirtiendo fechas " + pe.getLocalizedMessage());
        }

        if (!error) {
            sFecha = df.format(calendar.getTime());
        }

        return sFecha;
    }


    /**
     * Same arithmetic as sumarDiasAFechaUser(Date, int) but in yyyy-MM-dd order.
     */
    public static String sumarDiasAFechaBBDD(Date fecha, int dias) {
        if (fecha == null) {
            fecha = new Date();
        }
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        if (dias == 0) {
            return df.format(fecha);
        } else {
            Calendar calendar = Calendar.getInstance();

            calendar.setTime(fecha);

            calendar.add(Calendar.DAY_OF_YEAR, dias);
            fecha = calendar.getTime();

            return df.format(fecha);
        }

    }

    /**
     * Strips spaces and re-spaces the digits into groups; an empty or null number returns the
     * localized sin_informacion text.
     */
    public static String formatPhoneNumber(String telf, Context context) {
        if (telf != null && !telf.equals("")) {
            char[] numeros = telf.replace(" ", "").toCharArray();

            String telefono = "";
            // A space goes after the 3rd, 5th and 7th characters, e.g. 612345678 becomes 612 34 56
            // 78.
            String posiciones = "357";
            int cont = 1;
            for (char numero : numeros) {
                if (posiciones.indexOf("" + cont) >= 0) {
                    telefono += numero + " ";
                } else {
                    telefono += numero;
                }
                cont++;
            }
            return telefono;
        } else {
            return context.getString(R.string.sin_informacion);
        }
    }

    /**
     * Haversine great-circle distance between two latitude and longitude pairs in degrees,
     * returned in whole meters.
     */
    public static double getDistancia(double lat1, double long1, double lat2, double long2) {

        // Mean Earth radius in meters; e.g. one degree of latitude along a meridian gives 6371000
        // times 0.0174533, about 111195 meters.
        double earth = 6371000; //meters

        lat1 = Math.toRadians(lat1);
        long1 = Math.toRadians(long1);
        lat2 = Math.toRadians(lat2);
        long2 = Math.toRadians(long2);

        double dlong = long2 - long1;
        double dlat = lat2 - lat1;

        double sinlat = Math.sin(dlat / 2);
        double sinlong = Math.sin(dlong / 2);

        double a = (sinlat * sinlat) +
                Math.cos(lat1) * Math.cos(lat2) * (sinlong * sinlong);

        // Math.min caps the square root at 1, so floating rounding never pushes asin outside its
        // domain for near-antipodal points.
        double c = 2 * Math.asin(Math.min(1, Math.sqrt(a)));
        // Math.round yields a long, widened back to double, so callers get whole meters.
        return Math.round(earth * c);

    }

    /**
     * Upper-cases only the first character and leaves the rest as is, e.g. madrid becomes Madrid;
     * null and empty strings come back unchanged.
     */
    public static String ucFirst(String str){
        if (str == null || str.isEmpty()) {
            return str;
        }

        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }


    /**
     * Linear search that returns the description of the first TipoEvento with the given id, or an
     * empty string when the list is null or has no match.
     */
    public static String getDescripcionEvento(List<TipoEvento> eventos, int id) {
        if (eventos == null)
            return "";

        String descripcion = "";
        for (int i = 0; i < eventos.size(); i++) {
            if (eventos.get(i).getId() == id) {
                descripcion = eventos.get(i).getDescripcion();
                break;
            }
        }
        return descripcion;
    }

    /**
     * Row model for the share dialog: toString returns the text so ArrayAdapter fills text1 with
     * it, and icon is a drawable resource id.
     */
    public static class Item {
        public final String text;
        public final int icon;

        /**
         * icon is unboxed on assignment, so passing null throws a NullPointerException.
         */
        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Prepares and stores the share dialog, then starts the picture download; the dialog appears
     * later from glideSaveExternalBMPinLocal. context must be an Activity for the later casts.
     */
    public static void compartirEvento(final Context context, final EventosContent.EventoMin eventoMin, final EventosContent.Evento evento) {
        // The full event's picture wins over the summary's; with neither, or an empty URL,
        // NO_IMAGE is shared.
        String foto = AppData.NO_IMAGE;
        if(evento!=null)
            foto = evento.getFoto();
        else if(eventoMin!=null)
            foto = eventoMin.getFoto();

        if(foto==null||foto.equals(""))
            foto = AppData.NO_IMAGE;

        // Row order matters: the click listener maps index 0 to WhatsApp and index 1 to the
        // generic chooser.
        final Item[] items = {
                new Item(context.getString(R.string.whatsapp), R.drawable.whatsapp),
                new Item(context.getString(R.string.otros), android.R.drawable.ic_menu_share),
        };

        ListAdapter adapter = new ArrayAdapter<Item>(context, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                // Context.getColor exists only from API 23, so older devices keep the default text
                // color.
                if (Build.VERSION.SDK_INT >= 23)
                    //coloramos los textos
                    tv.setTextColor(context.getColor(R.color.colorFacebook));
                //Put the image on the TextView
                tv.setTextSize(15);
                // Places the row's icon on the left of the text, read from items by the row
                // position.
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }

        };

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, R.style.TemaDialog);

        builder.setTitle(context.getResources().getString(R.string.compartir_con));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        compartirWhatsApp(context,eventoMin,evento);
                        break;
                    case 1:
                        compartirCorreo(context,eventoMin,evento);
                        break;
                }
            }
        }).setNegativeButton(context.getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Both share paths point at a fixed file path, so the dialog opens only once the
        // download has written this event's picture there; a failed download shows error_sharing.
        dialogoCompartir = builder;
        // Nothing is shown yet; the stored builder is displayed only after the picture reaches the
        // shared file.
        AppData.glideSaveExternalBMPinLocal(context,foto,FOTO_EVENTO_SHARE);
    }

    /**
     * Shares through a system chooser so the user may pick any app that accepts the image and
     * text.
     */
    private static void compartirCorreo(Context context, EventosContent.EventoMin eventoMin, EventosContent.Evento evento) {
        String texto = "";
        // With no event at all there is nothing to describe, so the user sees error_sharing and no
        // intent is built.
        if(evento==null&&eventoMin==null){
            Toast.makeText(context,context.getString(R.string.error_sharing), Toast.LENGTH_SHORT).show();
            return;
        }
        String foto="";
        if(evento!=null){
            // Shared text is name, space, day, then the description on a new line.
            texto = evento.getNombre()+" "+evento.getDia()+"\n"+evento.getDescripcion();
            foto = evento.getFoto();
        }else if(eventoMin!=null){
            texto = eventoMin.getNombre()+" "+eventoMin.getDia()+"\n"+eventoMin.getDescripcion();
            foto = eventoMin.getFoto();
        }

        if(foto!=null && foto.equals("")){
        }

        // The image attached is always the file copyFile wrote, not the foto URL read above.
        Intent sendIntent = prepareIntent(false,(Activity) context,texto);
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.menu_share)));

    }

    /**
     * Sends straight to WhatsApp with the same text layout as compartirCorreo, without a chooser.
     */
    private static void compartirWhatsApp(Context context, EventosContent.EventoMin eventoMin, EventosContent.Evento evento) {
        String texto = "";
        if(evento==null&&eventoMin==null){
            Toast.makeText(context,context.getString(R.string.error_sharing), Toast.LENGTH_SHORT).show();
            return;
        }

        if(evento!=null){
            texto = evento.getNombre()+" "+evento.getDia()+"\n"+evento.getDescripcion();
        }else if(eventoMin!=null){
            texto = eventoMin.getNombre()+" "+eventoMin.getDia()+"\n"+eventoMin.getDescripcion();
        }

        Intent sendIntent = prepareIntent(true,(Activity) context,texto);

        // With the package set and WhatsApp absent, startActivity throws
        // ActivityNotFoundException, which becomes the no_whatsapp toast.
        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getText(R.string.no_whatsapp), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the ACTION_SEND intent for the shared event picture and text; mActivity supplies the
     * files directory and the FileProvider context.
     */
    private static Intent prepareIntent(boolean forWhatsapp,Activity mActivity,String shared_text) {
        // Must match the path copyFile writes, files/shared/ plus EVENT_FILE_PICTURE.
        File imageFile = new File(mActivity.getFilesDir() + "/shared/", AppData.EVENT_FILE_PICTURE);
        // FileProvider turns the private file into a content URI; the authority string must equal
        // the provider authority registered for the app, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(mActivity, "garteno.es.garteno.sharedprovider", imageFile);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Pinning the package limits the intent to WhatsApp; otherwise any matching app may
        // receive it.
        if(forWhatsapp)
            sendIntent.setPackage("com.whatsapp");
        // Grants the receiving app temporary read access to the content URI, without which it
        // cannot open the private file.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shared_text);
        sendIntent.putExtra(Intent.EXTRA_STREAM,  contentUri);
        return sendIntent;
    }

    /**
     * Writes the bitmap as a PNG to files/shared/ under EVENT_FILE_PICTURE, the same path
     * prepareIntent shares. True only when creating and writing the file both succeed, and false
     * if any step throws.
     */
    private static boolean copyFile(Activity mActivity, Bitmap src) {
        boolean correcto=true;
        // Creates files/shared if needed; mkdirs simply returns false when the folder already
        // exists.
        File dir = new File(mActivity.getFilesDir() + "/shared/", "");
        dir.mkdirs();
        File destination = new File(mActivity.getFilesDir() + "/shared/", AppData.EVENT_FILE_PICTURE);
        try {
            // createNewFile returns false without error when the file exists, which is fine
            // because FileOutputStream below truncates and overwrites it.
            destination.createNewFile();
        } catch (IOException ioe) {
            ioe.getStackTrace();
            correcto=false;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destination);
            // Quality 100 is ignored for lossless PNG, so the bitmap is stored unchanged.
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            correcto=false;
        } finally {
            // Closing in finally releases the stream even when compress throws; a failed close
            // also marks the copy as failed.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                correcto=false;
            }
        }
        // The caller shows the share dialog only when this is true, and error_sharing otherwise.
        return correcto;
    }

}
