package garteno.es.garteno;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import garteno.es.garteno.Service.GetAsync;
import garteno.es.garteno.Service.LocationService;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.model.ArtistaMin;
import garteno.es.garteno.model.EventosContent;
import garteno.es.garteno.model.FiltroContent;
import garteno.es.garteno.model.TipoEvento;
import garteno.es.garteno.utils.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buscar eventos
 */
public class UserSearch extends AppCompatActivity {

    /**
     * botón Buscar. Hace lanzamiento de actividad con el query
     */
    @BindView(R.id.btnMostrarBusqueda)
    Button btnBuscar;

    /**
     * campo de búsqueda de artistas
     */
    @BindView(R.id.search_artista)
    EditText searchView;

    /**
     * layout que contiene los géneros de eventos a elegir
     */
    @BindView(R.id.layoutGeneros)
    LinearLayout lltGenero;

    /**
     * layout que contiene las músicas a elegir
     */
    @BindView(R.id.layoutMusica)
    LinearLayout lltMusica;

    /**
     * checkbox que contiene todas las músicas
     */
    private CheckBox todosMusicaDirecto;

    /**
     * query de tipos de evento (ids)
     */
    private String que;

    /**
     * query con fecha (cuando)
     */
    private String cuando;

    /**
     * variables de precio del evento
     */
    @BindView(R.id.chkprecio5_10)
    RadioButton chkPrecio5_10;

    /**
     * variables de precio del evento
     */
    @BindView(R.id.chkprecio10_15)
    RadioButton chkPrecio10_15;

    /**
     * variables de precio del evento
     */
    @BindView(R.id.chkprecioMas15)
    RadioButton chkPrecioMas15;

    /**
     * variables de precio del evento
     */
    @BindView(R.id.chkprecioMenos5)
    RadioButton chkPrecioMenos5;

    /**
     * variables de precio del evento
     */
    @BindView(R.id.chkprecioAny)
    RadioButton chkPrecioTodos;

    /**
     * variables de precio del evento
     */
    @BindView(R.id.chkprecioGratis)
    RadioButton chkPrecioGratis;

    /**
     * opciones de qué día
     */
    @BindView(R.id.rbtAny)
    RadioButton rbtnAny;

    /**
     * opciones de qué día
     */
    @BindView(R.id.rbtHoy)
    RadioButton rbtnHoy;

    /**
     * opciones de qué día
     */
    @BindView(R.id.rbt7days)
    RadioButton rbtn7days;

    /**
     * opciones de qué día
     */
    @BindView(R.id.rbt30days)
    RadioButton rbtn30days;

    /**
     * opciones de qué día
     */
    @BindView(R.id.rbtChooseDay)
    RadioButton rbtnChooseDay;

    /**
     * botón para eliminar artista de la query
     */
    @BindView(R.id.elimnar_artista_busqueda)
    ImageView btnEliminarArtista;

    /**
     * botón para guardar la búsqueda
     */
    @BindView(R.id.saveSearch)
    ImageButton btnGuardarBusqueda;

    /**
     * rbt que contiene las de fechas
     */
    @BindView(R.id.rbtGroup)
    RadioGroup rbtnGroup;

    /**
     * rbt que contiene la forma de elegir precios
     */
    @BindView(R.id.rbtGroupPrecio)
    RadioGroup rbtnGroupPrecio;

    /**
     * variable para id de activity resultado
     */
    final int BUSCAR_ARTISTA = 101;

    /**
     * lista de eventos resultado para buscar
     */
    ArrayList<EventosContent.EventoMin> misEventos;

    /**
     * número de reintentos en get a servidor
     */
    static int RETRIES = 4;

    /**
     * número de intentos fijo
     */
    static final int MAX_RETRIES = 4;

    /**
     * QUERYS PARA ELABORAR LA URL !!!!!
     */

    /**
     * precios
     */
    private int precio = -1;

    /**
     * query de fecha
     */
    private String sCuando = "";


    /**
     * cuando
     */
    private int sumarCuando = -2;

    /**
     * query de artista
     */
    private String quien;

    /**
     * query de artista
     */
    private String sQuien = "";

    /**
     * query de lugar
     */
    private String donde;

    /**
     * query de tipo evento
     */
    private String sQues = "";

    /**
     * textual para precio
     */
    private String sPrecio = "";

    /**
     * color de checkbox
     */
    ColorStateList colorStateList;

    /**
     * contexto actividad
     */
    final Context context = this;

    /**
     * whether we're searching for events
     */
    private boolean buscandoEventos = false;

    /**
     * number of results
     */
    private int cantidad = 0;

    /**
     * localizacion del momento
     */
    LocationService locationService;

    /**
     * si la actividad se está mostrando
     */
    public static boolean estoy = false;

    Calendar mCalendar;

    DatePickerDialog.OnDateSetListener date;

    /**
     * Elimina el artista de la búsqueda
     */
    @OnClick(R.id.elimnar_artista_busqueda)
    public void eliminarArtista() {
        // Clears both the id used in the URL and the name used by saved filters.
        quien = "";
        sQuien = "";
        searchView.setText("");
        getEventos();
    }

    /**
     * Ir a la actividad de resultados de búsqueda
     */
    @OnClick(R.id.btnMostrarBusqueda)
    public void irEventosListActivity() {
        // cantidad is the COUNT from the last completed search. Before any response it is 0, so
        // the list activity is not opened.
        if(cantidad <= 0)
            Toast.makeText(this, getResources().getString(R.string.no_hay_eventos), Toast.LENGTH_SHORT).show();
        else {
            Intent returnIntent = new Intent(this, EventsListActivity.class);
            // The query is rebuilt here from the current selections rather than reused from the
            // last request.
            returnIntent.putExtra("SearchQuery", construirQuery());
            startActivity(returnIntent);
        }
     }

    /**
     * Guardar búsqueda
     */
    @OnClick(R.id.saveSearch)
    public void guardarFiltro(ImageButton image) {
        // An empty query means no filter is selected, so nothing is saved and no message is shown.
        // construirQuery also rebuilds sQues, which is stored below.
        String mQuery = construirQuery();

        // guardo filtro
        if(!mQuery.equals("")) {
            // Filters are compared by query string, so an identical query is never saved twice.
            if(! FiltroContent.existsFilter(mQuery)) {
                FiltroContent.Filtro newFilter = new FiltroContent.Filtro();
                newFilter.setQuery(mQuery);
                // Names are numbered from the list size. With 2 saved filters, the new one is
                // named with the filtro text plus " 3".
                newFilter.setNombre(getResources().getString(R.string.filtro) + " " + (FiltroContent.filtros.size()+1));
                newFilter.setIduser(AppData.CURRENT_USER.getMid());
                // The saved filter keeps the readable sCuando, sPrecio, sQuien and sQues alongside
                // the day offset, not the URL parameters themselves.
                newFilter.setSumarCuando(sumarCuando);
                newFilter.setNotificaciones(false);
                newFilter.setCuando(sCuando);
                newFilter.setPrecios(sPrecio);
                newFilter.setQuien(sQuien);
                newFilter.setQues(sQues);
                FiltroContent.filtros.add(newFilter);
                newFilter.save();
                Toast.makeText(this, getResources().getString(R.string.filtro_guardado_ok), Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(this, getResources().getString(R.string.busqueda_existe), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Constructor del activity
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_search);

        // cargo las vistas para la activity
        ButterKnife.bind(this);

        // de esta manera controlo si la activity está por encima del resto
        estoy = true;

        // utilizo el locationService para saber mis coordenadas
        locationService = LocationService.getLocationManager(this);

        // inicializa variables para esta activity y hacer la primera consulta de eventos
        initActivity();
    }

    /**
     * Inicializa la activity de búsqueda
     */
    private void initActivity() {

        //Cargo los generos y músicas
        cargarGeneros();
        // If the genre and music responses have not been handled yet, the first getEventos below
        // sends no what parameter and filters only by date.
        cargarMusicas();

        // selecciono el día de hoy
        cuando = AppData.sumarDiasAFechaBBDD(new Date(), 0) + ";;0";
        // Starts on today: offset 0, with the ";;0" suffix used for preset ranges.
        sCuando = AppData.sumarDiasAFechaBBDD(new Date(), 0);
        sumarCuando = 0;

        // selecciono todos los precios
        precio = -1;
        sPrecio = "";

        // lanzo consulta con hoy y todos los eventos
        getEventos();

        // pongo color de seleccionados de checkboxes
        colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked} // checked
                },
                new int[]{
                        getResources().getColor(R.color.checkDisabled),
                        getResources().getColor(R.color.accent)
                }
        );

        // pongo el calendario todo
        mCalendar = Calendar.getInstance();

        // cargo la vista del calendario donde se fecha se cambia en rbtnChooseDay
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear from DatePicker is zero-based, like Calendar.MONTH, so it is stored
                // as given. mCalendar keeps the last chosen date, so the dialog reopens on it.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                rbtnChooseDay.setText(getResources().getString(R.string.chooseday) + " " + AppData.sumarDiasAFechaUser(mCalendar.getTime(), 0));
                // A chosen date is sent with the ";;1" suffix and sumarCuando -1. Preset ranges
                // use ";;0" and their day offset.
                cuando = AppData.sumarDiasAFechaBBDD(mCalendar.getTime(), 0)+ ";;1";
                sCuando = AppData.sumarDiasAFechaBBDD(mCalendar.getTime(), 0);
                sumarCuando = -1;
                getEventos();
            }
        };

        // gestión de los botones tocados
        bindHandlers();
    }

    /**
     * Gestión de eventos al pulsar botones
     */
    private void bindHandlers() {

        // al tocar la búsqueda de artistas
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // lanzar la vista para buscar artistas
                Intent returnIntent = new Intent(context, SearchArstista.class);
                startActivityForResult(returnIntent, BUSCAR_ARTISTA);
            }
        });

        // cuando pulsa un tipo de precio se lanza la consulta de eventos
        rbtnGroupPrecio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each band maps to the value sent as precio: all -1 (no filter), free 0, under 5
                // gives 5, 5 to 10 gives 10, 10 to 15 gives 15, over 15 gives 20. If no button is
                // checked, precio keeps its previous value.
                if(chkPrecioTodos.isChecked())
                    precio = -1;
                else if(chkPrecioGratis.isChecked())
                    precio = 0;
                else if(chkPrecioMenos5.isChecked())
                    precio = 5;
                else if(chkPrecio5_10.isChecked())
                    precio = 10;
                else if(chkPrecio10_15.isChecked())
                    precio = 15;
                else if(chkPrecioMas15.isChecked())
                    precio = 20;

                construirPrecios();
            }
        });

        // cuando pulsa un tipo de fecha se lanza la consulta de eventos
        rbtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // sumarCuando stores the offset (0, 7 or 30) next to the computed date, so a saved
                // filter keeps both.
                if (rbtnHoy.isChecked()) {
                    cuando = AppData.sumarDiasAFechaBBDD(new Date(), 0)  + ";;0";
                    sCuando = AppData.sumarDiasAFechaBBDD(new Date(), 0);
                    sumarCuando = 0;
                    rbtnChooseDay.setText(getResources().getString(R.string.chooseday));
                } else if (rbtn7days.isChecked()) {
                    cuando = AppData.sumarDiasAFechaBBDD(new Date(), 7)  + ";;0";
                    sCuando = AppData.sumarDiasAFechaBBDD(new Date(), 7);
                    sumarCuando = 7;
                    rbtnChooseDay.setText(getResources().getString(R.string.chooseday));
                } else if (rbtn30days.isChecked()) {
                    cuando = AppData.sumarDiasAFechaBBDD(new Date(), 30)  + ";;0";
                    sCuando = AppData.sumarDiasAFechaBBDD(new Date(), 30);
                    sumarCuando = 30;
                    rbtnChooseDay.setText(getResources().getString(R.string.chooseday));
                } else if (!rbtnChooseDay.isChecked() && rbtnAny.isChecked()) {
                    // "Any day" clears cuando and sCuando, so no when parameter is sent and a
                    // saved filter shows no date; sumarCuando goes back to its unset -2. Checking
                    // rbtnChooseDay matches no branch, because its date comes from the dialog
                    // listener.
                    cuando = "";
                    sCuando = "";
                    sumarCuando = -2;
                }

                // Runs for every branch. For choose-day, cuando still holds the previous selection
                // until a date is set.
                getEventos();
            }
        });

        rbtnChooseDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on every tap, even when the button is already checked, so a new
                // date can be picked without switching options.
                new DatePickerDialog(UserSearch.this, date, mCalendar
                        .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

    }

    /**
     * Cargar todas las músicas en directo
     */
    private void cargarMusicas() {
        GetAsync ga = new GetAsync(new TaskDelegateService() {

            @Override
            public void taskServiceCompleted(JSONObject json) {
                if(json!=null) {
                    try {
                        // si el servicio REST ha devuelto un OK el JSON tiene un STATUS = OK y un DATA = eventos
                        if (((String) json.get("STATUS")).equals("OK")) {
                            // inicializo la estructura donde se almacenan los eventos
                            AppData.MUSICAEVENTOS = new ArrayList<>();
                            Gson gson = new Gson();

                            // recuperar la lista de tipos de evento
                            JSONArray jsonArray = json.getJSONArray("DATA");

                            // cargamos el layout del tipo evento
                            LinearLayout generos = (LinearLayout) findViewById(R.id.layoutMusica);

                            // creamos la opción por defecto de todos los eventos
                            todosMusicaDirecto = new CheckBox(getApplicationContext());
                            todosMusicaDirecto.setText(getString(R.string.all));
                            todosMusicaDirecto.setChecked(true);
                            todosMusicaDirecto.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    // Reacts only to being checked. Unchecking "all" by itself
                                    // triggers nothing here.
                                    if(b) {
                                        desactivarTodosMusica();
                                    }
                                }
                            });

                            CompoundButtonCompat.setButtonTintList(todosMusicaDirecto, colorStateList);
                            todosMusicaDirecto.setTextColor(getResources().getColor(R.color.md_black_1000));
                            generos.addView(todosMusicaDirecto);

                            // me recorro los eventos
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject tipo = (JSONObject) jsonArray.get(i);

                                // convierto el JSONObject en TipoEvento
                                JsonElement element = gson.fromJson(tipo.toString(), JsonElement.class);
                                TipoEvento tipoEvento = gson.fromJson(element, TipoEvento.class);

                                // guardo los evento en el array
                                AppData.MUSICAEVENTOS.add(tipoEvento);

                                // añado el checkboxt de eventos en el layout de tipo de eventos (último false = no es género)
                                addCheckBox(tipoEvento, false);
                            }

                            // RETRIES is one static counter shared by cargarMusicas, cargarGeneros
                            // and getEventos. Any success resets it to MAX_RETRIES, and a failure
                            // in any of them spends from the same budget. Because it is static, it
                            // also outlives this activity instance.
                            RETRIES = MAX_RETRIES;
                        }
                        else {
                            // A response whose STATUS is not OK is retried by calling
                            // cargarMusicas again, at most RETRIES more times. A JSONException is
                            // only printed and never retried.
                            if(RETRIES > 0) {
                                RETRIES--;
                                cargarMusicas();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("GENEROS", AppData.GENEROSEVENTOS.toString());

                }
                else {
                    if(RETRIES > 0) {
                        RETRIES--;
                        cargarMusicas();
                    }
                }
            }

            @Override
            public boolean taskServicePost(JSONObject json) {
                return false;
            }

            @Override
            public void taskGetImage(Bitmap bitmap) {

            }
        });
        ga.execute("tipoeventomusica");
    }

    /**
     * Desactiva todas las músicas poniéndolas a no seleccionado
     */
    private void desactivarTodosMusica() {
        LinearLayout generos = (LinearLayout) findViewById(R.id.layoutMusica);
        ArrayList<View> vistas = generos.getTouchables();
        Iterator<View> it;
        it = vistas.iterator();
        // recorre todas las vista para poner en no seleccionado todas a acepción de todosMusicaDirecto
        while (it.hasNext()) {
            View v = it.next();
            if(v instanceof CheckBox) {
                final CheckBox cb = (CheckBox) v;
                if (!todosMusicaDirecto.equals(cb)) {
                    cb.setChecked(false);
                }
            }
        }

        // If "all" was unchecked, this call fires its listener, which runs this method once more.
        // On that second pass the box is already checked, so the recursion stops. Each box
        // unchecked above also fires its own listener and calls getEventos; while a request is
        // pending those calls send nothing, and the selection is fetched once it answers. Before
        // the music types have loaded there is no "all" box.
        if (todosMusicaDirecto != null)
            todosMusicaDirecto.setChecked(true);
        getEventos();
    }

    /**
     * Carga todos los géneros de eventos
     */
    private void cargarGeneros() {
        GetAsync ga = new GetAsync(new TaskDelegateService() {

            @Override
            public void taskServiceCompleted(JSONObject json) {
                if(json!=null) {
                    // si el servicio REST ha devuelto un OK el JSON tiene un STATUS = OK y un DATA = eventos
                    try {
                        if (((String) json.get("STATUS")).equals("OK")) {

                            // inicializar el array estatico GENEROSEVENTOS
                            AppData.GENEROSEVENTOS = new ArrayList<>();
                            Gson gson = new Gson();

                            // recuperar la lista de tipos de evento
                            JSONArray jsonArray = json.getJSONArray("DATA");

                            // recorro la lista de arrays para añadir los chekboxt en géneros
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject tipo = (JSONObject) jsonArray.get(i);

                                // convierto el JSONObject en TipoEvento
                                JsonElement element = gson.fromJson(tipo.toString(), JsonElement.class);
                                TipoEvento tipoEvento = gson.fromJson(element, TipoEvento.class);

                                // guardar en el array
                                AppData.GENEROSEVENTOS.add(tipoEvento);

                                // añadir checkbox en el layout de géneros (true = género)
                                addCheckBox(tipoEvento, true);
                            }
                            RETRIES = MAX_RETRIES;

                        }
                        else {
                            if(RETRIES>0) {
                                RETRIES--;
                                cargarGeneros();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("GENEROS", AppData.GENEROSEVENTOS.toString());
                }
                else {
                    if(RETRIES>0) {
                        RETRIES--;
                        cargarGeneros();
                    }
                }
            }

            @Override
            public boolean taskServicePost(JSONObject json) {
                return false;
            }

            @Override
            public void taskGetImage(Bitmap bitmap) {

            }
        });
        ga.execute("tipoeventogenero");
    }

    /**
     * Introducción dinámica de los checkbox en la vista para tipos de géneros
     * @param tipoEvento añade el checkbox las propiedades del TipoEvento
     * @param inGeneros si el género se inserta en géneros o músicas
     */
    public void addCheckBox(TipoEvento tipoEvento, boolean inGeneros) {
        LinearLayout generos;
        if(inGeneros)
            generos = (LinearLayout) findViewById(R.id.layoutGeneros);
        else
            generos = (LinearLayout) findViewById(R.id.layoutMusica);

        // Example: type 7 gets view id 858980359. The listeners and the query builders subtract
        // the same offset to get 7 back.
        CheckBox cb = new CheckBox(getApplicationContext());
        cb.setText(tipoEvento.getDescripcion());
        // el id de la vista es un desplazamiento fijo más el id del tipo de evento
        cb.setId(858980352 + tipoEvento.getId());

        // color y estilo del checkbox
        CompoundButtonCompat.setButtonTintList(cb, colorStateList);
        cb.setTextColor(getResources().getColor(R.color.md_black_1000));

        // Boxes are added in the order the server lists them. In the music list they come after
        // "all".
        generos.addView(cb);

        // ACCION CUANDO tocan en el checkbox
        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Type 1 shows or hides the music list. Every other id is a genre or a music type.
                int id = compoundButton.getId() - 858980352;

                // si es música en directos porque hemos seleccionado Música
                if(id == 1) {
                    LinearLayout generos = (LinearLayout) findViewById(R.id.layoutMusica);
                    if(b) {
                        generos.setVisibility(View.VISIBLE);
                        // "all" exists only once the music types have loaded
                        if (todosMusicaDirecto != null)
                            todosMusicaDirecto.setChecked(true);
                    }
                    else {
                        // Hiding the music list also unchecks every music box and checks "all"
                        // again. Turning type 1 back on therefore starts from "all".
                        generos.setVisibility(View.GONE);
                        desactivarTodosMusica();
                    }
                }
                // al elegir una música concreta se desmarca la opción de todas
                else {
                    // Only ids above 100 uncheck the "all music" box. Checking a box with a lower
                    // id, or unchecking any box, leaves "all" as it is.
                    if(b && id > 100) {
                        todosMusicaDirecto.setChecked(false);
                    }
                }
                getEventos();
            }
        });
    }

    /**
     * Recuperar el nombre del artista para el quien
     * @param requestCode código resultado
     * @param resultCode código resultado
     * @param data datos adicionales
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // pongo el nombre del artista seleccionado en la búsqueda
        if(resultCode == RESULT_OK && data.hasExtra("id")) {
            // quien holds the artist id used in the URL, and sQuien holds the name stored in a
            // saved filter. If the id is not in AppData.ARTISTAMIN, quien is still set, the field
            // shows the no_name text, and sQuien keeps its previous value.
            int id = data.getExtras().getInt("id");
            boolean esta = false;
            quien = ""+id;
            String nombre = getResources().getString(R.string.no_name);
            for(int i = 0; i < AppData.ARTISTAMIN.size(); i++) {
                ArtistaMin am = AppData.ARTISTAMIN.get(i);
                if(id==am.getId()) {
                    nombre = am.getNartista();
                    esta = true;
                    break;
                }
            }
            if(esta) {
                sQuien = nombre;
            }
            searchView.setText(nombre.toUpperCase());
            getEventos();
        }

        // no he seleccionado a nadie
        if(resultCode == RESULT_CANCELED) {
            // Cancelling the artist search clears any artist chosen earlier and refetches.
            eliminarArtista();
        }
    }

    /**
     * Recuperar los eventos según los parámetros de búsqueda
     */
    public void getEventos() {

        final String url = construirQuery();

        // Only one filtered request runs at a time. A call made while one is pending returns here
        // without sending anything; the pending request, once answered, sends the selection again
        // if it has changed. The URL above is still built, which also refreshes que and sQues.
        if(buscandoEventos)
            return;

        // Cleared at the start of taskServiceCompleted. Until that callback runs, every getEventos
        // call returns early.
        buscandoEventos = true;

        // hago el llamado al servidor para obtener los eventos filtrados
        GetAsync ga = new GetAsync(new TaskDelegateService() {

            @Override
            public void taskServiceCompleted(JSONObject json) {
                // la consulta ha terminado; permite nuevas búsquedas y reintentos
                buscandoEventos = false;
                // the selection changed while this request was pending: its answer is outdated
                if (!url.equals(construirQuery())) {
                    getEventos();
                    return;
                }

                if(json!=null) {
                    try {
                        // si el servicio REST ha devuelto un OK el JSON tiene un STATUS = OK y un DATA = eventos
                        String STATUS = (String) json.get("STATUS");

                        // número de eventos a mostrar
                        cantidad = (int) json.get("COUNT");
                        // COUNT is read and shown before STATUS is checked, so the count updates
                        // even when STATUS is not OK. A missing COUNT throws JSONException, which
                        // leaves cantidad and misEventos unchanged.
                        actualizarNumEventos(cantidad);

                        if (STATUS.equals("OK")) {
                            // inicializo la estructura donde se almacenan los eventos
                            misEventos = new ArrayList<EventosContent.EventoMin>();

                            Gson gson = new Gson();

                            // recuperar la lista de eventos
                            JSONArray jsonArray = json.getJSONArray("DATA");

                            // me recorro los eventos y los almaceno en el array
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject tipo = (JSONObject) jsonArray.get(i);

                                // convierto el JSONObject en EventoMin para guardarlo en la memoria
                                JsonElement element = gson.fromJson(tipo.toString(), JsonElement.class);
                                EventosContent.EventoMin evento = gson.fromJson(element, EventosContent.EventoMin.class);
                                misEventos.add(evento);
                            }

                            RETRIES = MAX_RETRIES;
                        } else {
                            // buscandoEventos was already cleared above, so this retry is not
                            // dropped. The retry rebuilds the query from the selections as they
                            // are when it runs.
                            if (RETRIES > 0) {
                                RETRIES--;
                                getEventos();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("DESTACADOS", AppData.EVENTOS_DESTACADOS.toString());
                } else {
                    if (RETRIES > 0) {
                        RETRIES--;
                        getEventos();
                    }
                }
            }

            @Override
            public boolean taskServicePost(JSONObject json) {
                return false;
            }

            @Override
            public void taskGetImage(Bitmap bitmap) {

            }
        }, AppData.CURRENT_USER.getToken());
        ga.execute("evento/getfiltered"+url);

    }

    /**
     * Construir precios para el query
     */
    private void construirPrecios() {
        sPrecio = "";
        if(precio>=0) {
            sPrecio = "" + precio;
        }
        getEventos();
    }

    /**
     * Crear el que (géneros) para guardar en el servidor y para construir la URL
     *
     * @return si está seleccionado música en directo o no
     */
    public boolean construirQuesGeneros() {
        boolean estaMusica = false;

        // me recorro los checkbox del layout géneros
        LinearLayout generos = (LinearLayout) findViewById(R.id.layoutGeneros);
        ArrayList<View> vistas = generos.getTouchables();
        Iterator<View> it = vistas.iterator();
        while (it.hasNext()) {
            View v = it.next();
            if(v instanceof CheckBox) {
                final CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    int id = cb.getId() - 858980352;
                    // the first id goes in as it is, each later one after ";;"
                    boolean first = que.equals("");

                    // si está seleccionado música directa
                    if(id == 1) {
                        // Genre 1 itself is never added to que or sQues. It only enables
                        // construirQueMusicas.
                        estaMusica = true;
                    }
                    // todos los demás
                    else {
                        if (first) {
                            sQues += AppData.getDescripcionEvento(AppData.GENEROSEVENTOS, id);
                            que += id;
                        } else {
                            sQues += ";;" + AppData.getDescripcionEvento(AppData.GENEROSEVENTOS, id);
                            que += ";;" + id;
                        }
                    }
                }
            }
        }

        return estaMusica;
    }

    /**
     * Crear el que (músicas en directo) para guardar en el servidor y para construir la URL
     * @param estaMusica si está seleccionado como que música en directo
     */
    public void construirQueMusicas(boolean estaMusica) {
        // The music list adds to the query only when genre 1 is checked and the music types have
        // loaded.
        if(!estaMusica || todosMusicaDirecto == null)
            return;

        // separa las músicas de los géneros ya puestos en que y sQues
        if(!que.equals("") && !que.endsWith(";;")) {
            que += ";;";
            sQues += ";;";
        }

        // me recorro los checkbox del layout música
        LinearLayout generos = (LinearLayout) findViewById(R.id.layoutMusica);
        ArrayList<View> vistas = generos.getTouchables();
        Iterator<View> it = vistas.iterator();

        // si tenemos la casilla de todos marcada
        if(todosMusicaDirecto.isChecked()) {
            // With "all" checked, sQues gets the single live music label, while que gets the id of
            // every music box except "all".
            sQues += getString(R.string.live_music);
            while (it.hasNext()) {
                View v = it.next();
                if(v instanceof CheckBox) {
                    final CheckBox cb = (CheckBox) v;
                    if (!cb.equals(todosMusicaDirecto)) {
                        int id = cb.getId() - 858980352;
                        boolean last = true;
                        if (it.hasNext())
                            last = false;

                        if (last) {
                            que += id;
                        } else {
                            que += id + ";;";
                        }
                    }
                }
            }
        }
        else {
            while (it.hasNext()) {
                View v = it.next();
                if(v instanceof CheckBox) {
                    final CheckBox cb = (CheckBox) v;
                    if (cb.isChecked()) {
                        int id = cb.getId() - 858980352;
                        // the first id goes in as it is (the genres are already followed by
                        // ";;"), each later one after ";;"
                        boolean first = que.equals("") || que.endsWith(";;");

                            if (first) {
                                sQues += AppData.getDescripcionEvento(AppData.MUSICAEVENTOS, id);
                                que += id;
                            } else {
                                sQues += ";;" + AppData.getDescripcionEvento(AppData.MUSICAEVENTOS, id);
                                que += ";;" + id;
                            }

                    }
                }
            }
        }

    }

    /**
     * Construir la query que se ejecutará en el Servlet
     * @return query de búsqueda
     */
    private String construirQuery() {
        // Parameters are appended in the order who, what, when, precio. The first one present
        // starts with "?" and the rest with "&". Example: artist 12, types 3 and 5, today selected
        // gives "?who=12&what=3;;5&when=<date>;;0".
        String query = "";

        if(quien!=null) {
            if (!quien.equals(""))
                query = "?who=" + quien;
        }

        // elaborar las preferencias de géneros y músicas a la vez
        que = "";
        sQues = "";
        // que and sQues are reset just above and only appended to by these two builders, so both
        // must run, in this order, every time the query is built. Genres go first, then music.
        boolean estaMusica = construirQuesGeneros();
        construirQueMusicas(estaMusica);

        if (que!=null) {
            if (!que.equals(""))
                if (query.equals("")) {
                    query = "?what=" + que;
                } else {
                    query += "&what=" + que;
                }
        }

        if (cuando!=null) {
            if (!cuando.equals("")) {
                if (query.equals("")) {
                    query = "?when=" + cuando;
                } else {
                    query += "&when=" + cuando;
                }
            }
        }

        if (sPrecio!=null) {
            if (!sPrecio.equals("")) {
                if (query.equals("")) {
                    // The URL carries precio, the numeric band, not sPrecio. sPrecio only decides
                    // whether the parameter appears, and it is empty exactly when precio is -1.
                    query = "?precio=" + precio;
                } else {
                    query += "&precio=" + precio;
                }
            }
        }

        return query;
    }

    /**
     * Mostrar el número de eventos a mostrar actualmente según la búsqueda
     * @param cantidad de eventos que hemos encontrado
     */
    private void actualizarNumEventos(int cantidad) {

        String htmlTextSpanish = getString(R.string.ver)+" <span style='color:#FF4081; font-size:120%'>" + cantidad + "</span> "+ getString(R.string.resultados);
        Spanned sp;
        // The two-argument Html.fromHtml exists from API 24. Older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sp = Html.fromHtml(htmlTextSpanish, Html.FROM_HTML_MODE_LEGACY);
        } else {
            sp = Html.fromHtml(htmlTextSpanish);
        }

        btnBuscar.setText(sp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity AppData's context each time it comes to the front, and marks it
        // shown again.
        AppData.context = this;
        estoy = true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // estoy is set true in onCreate and onResume and false only here.
        estoy = false;

    }

}
