/*
 * Lists the saved search filters kept in the static list FiltroContent.filtros. Each row shows a
 * filter's name, a one-line summary built from its artist, date, "ques" and price fields, rename
 * and delete actions, and a notification switch. setDataSet replaces that static list with a copy
 * and refreshes. Binding and getItemCount read the same static field, so any other code that
 * reassigns FiltroContent.filtros changes what this adapter shows. Rename, delete and switch
 * changes call save or delete on the filter object right away and then update the row or the whole
 * list.
 */
package garteno.es.garteno.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garteno.es.garteno.R;
import garteno.es.garteno.model.FiltroContent;
import garteno.es.garteno.utils.AppData;

public class BusquedasAdapter extends RecyclerView.Adapter<BusquedasAdapter.MyViewHolder> {

    private Context context;
    private Activity activity;
    /**
     * Holds this adapter so that the anonymous dialog listeners in onBindViewHolder can call
     * notifyDataSetChanged on it; inside those listeners a bare this refers to the listener.
     */
    final  BusquedasAdapter busquedasAdapter;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView tvNombre;
        public final TextView tvTipos;
        public final TextView tvModificar;
        public final TextView tvEliminar;
        public final Switch sNotificar;
        public MyViewHolder(View view) {
            super(view);

            mView = view;
            tvNombre = (TextView) view.findViewById(R.id.nombre_busqueda);
            tvTipos = (TextView) view.findViewById(R.id.tipo_busqueda);
            tvModificar = (TextView) view.findViewById(R.id.search_change_name);
            tvEliminar = (TextView) view.findViewById(R.id.search_delete);
            sNotificar = (Switch) view.findViewById(R.id.switch_notificar);
        }



    }

    public BusquedasAdapter(Context context, Activity activity) {

        this.context = context;
        this.activity = activity;
        busquedasAdapter = this;
    }

    /**
     * The list is copied into the static field, so later changes to the caller's list do not alter
     * the rows until setDataSet is called again.
     */
    public void setDataSet(List<FiltroContent.Filtro> filtros){
        FiltroContent.filtros = new ArrayList<>(filtros);
        this.notifyDataSetChanged();
    }

    @Override
    public BusquedasAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_list_item, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Every row reads its filter by index from the shared static list, so position must be
        // below FiltroContent.filtros.size().
        FiltroContent.Filtro filtro = FiltroContent.filtros.get(position);

        holder.tvNombre.setText(FiltroContent.filtros.get(position).getNombre());

        String query =  "";

        if (!filtro.getQuien().equals("")) {
            query +=  context.getString(R.string.artista) + ": " + filtro.getQuien() + ", ";
        }

        if (!filtro.getCuando().equals("")) {

            String modificador = "";
            String s = modificador + context.getString(R.string.when);
            modificador =  context.getString(R.string.hasta_dia) + " ";
            // Date label choice: the default prefix is the hasta_dia string, and a negative
            // getSumarCuando() switches it to el_dia. For example, -1 gives the el_dia wording and
            // 0 or 3 give hasta_dia.
            if (filtro.getSumarCuando() < 0) modificador = context.getString(R.string.el_dia) + " ";

            // getCuando() is already the day searched (moved to today's range by modificarCuando)
            query += modificador +
                    ": " + AppData.sumarDiasAFechaUser(filtro.getCuando(), 0) + ", ";
        }

        // The "ques" field holds several values joined by ";;". For example "rock;;jazz" splits
        // into two entries and appends "rock, jazz, ". An empty field splits into a single empty
        // string, which the ques[0] check then skips.
        String[] ques = filtro.getQues().split(";;");

        if (ques.length > 0  &&  !ques[0].equals("")) {

            query += context.getString(R.string.what) + ": ";

            for (int i = 0; i < ques.length; i++){
                query += ques[i] + ", ";
            }
        }

        // Prices use the same ";;" separated format as "ques", and each entry is a code rather
        // than an amount.
        String[] precios = filtro.getPrecios().split(";;");

        if (precios.length > 0  &&  !precios[0].equals("")) {
            query += context.getString(R.string.precio) + ": ";

            for (int i = 0; i < precios.length; i++){

                String text = "";

                // The codes map to labels: "0" is free, "5", "10" and "15" read as up to that many
                // euros, and "20" is labelled as more than 15 €. Any other code leaves text empty,
                // so only ", " is appended for it.
                switch (precios[i]) {
                    case "0": text = context.getString(R.string.gratis); break;
                    case "5": text = context.getString(R.string.hasta_precio) + " 5€"; break;
                    case "10": text = context.getString(R.string.hasta_precio) + " 10€"; break;
                    case "15": text = context.getString(R.string.hasta_precio) + " 15€"; break;
                    case "20": text = context.getString(R.string.masde_precio) + " 15€"; break;
                }

                query += text + ", ";
            }
        }

        // Every part appended above ends with ", ", so cutting the last two characters drops the
        // trailing separator. A filter with none of the parts has an empty query and shows it.
        holder.tvTipos.setText(query.substring(0, Math.max(0, query.length()-2)));


        holder.tvModificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                final EditText et = new EditText(context);
                et.setId(R.id.edit_provisional_busqueda);


                // setCancelable(false) keeps the dialog open on back presses or outside taps, so
                // only Accept or Cancel closes it.
                alertDialogBuilder.setMessage(context.getResources().getString(R.string.change_name)).setTitle(context.getResources().getString(R.string.choose_new_name)).setView(et)
                    .setCancelable(false)
                    .setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                // The entered text is stored exactly as typed; this code does not
                                // check it, so an empty name is saved too.
                                String nombre = et.getText().toString();

                                // The new name is persisted with save() and written straight into
                                // this row's TextView. No notify call follows, so the other rows
                                // are not rebound.
                                FiltroContent.filtros.get(position).setNombre(nombre);
                                FiltroContent.filtros.get(position).save();
                                holder.tvNombre.setText(nombre);
                                dialog.dismiss();
                            }
                    });

                alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = alertDialogBuilder.create();

                    alert.show();

            }
        });

        // Copy of the bound position captured by the delete listener; it names the list index that
        // the dialog removes.
        final int pos = position;
        holder.tvEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder.setMessage(context.getResources().getString(R.string.confirm_delete)).setTitle(context.getResources().getString(R.string.delete))
                    .setCancelable(false)
                    .setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                // Deletion deletes the stored filter first and then drops it from
                                // the in-memory list.
                                FiltroContent.filtros.get(pos).delete();
                                FiltroContent.filtros.remove(pos);
                                // The list is then replaced with whatever
                                // FiltroContent.getFiltros() returns. The full
                                // notifyDataSetChanged makes every row rebind with indices into
                                // that fresh list.
                                FiltroContent.filtros = FiltroContent.getFiltros();
                                busquedasAdapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                    });

                alertDialogBuilder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();

            }
        });

        // detach the listener of a recycled holder so setChecked doesn't save into its old position
        holder.sNotificar.setOnCheckedChangeListener(null);
        // The switch starts from the filter's stored notification flag, set while no listener is
        // attached.
        holder.sNotificar.setChecked(FiltroContent.filtros.get(position).getNotificaciones());
        holder.sNotificar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the flag and saves the filter immediately; no confirmation is
                // asked.
                FiltroContent.filtros.get(position).setNotificaciones(isChecked);
                FiltroContent.filtros.get(position).save();
            }
        });
    }



    @Override
    public int getItemCount() {
        // The row count comes from the shared static list, matching the index lookups in
        // onBindViewHolder.
        return FiltroContent.filtros.size();
    }
}
