/*
 * Builds and drives an activity's navigation drawer: a header with the current user's name, email
 * and photo, plus five entries that open search, favourites, saved searches, profile editing or
 * log out. All user data is read from the shared AppData.CURRENT_USER, both when the drawer is
 * built and again each time it opens, so changes made elsewhere show up without rebuilding it. The
 * header must exist before the drawer, so the constructor calls createMenuHeader first and keeps
 * the result for later refreshes. A separate group of private helpers writes the launcher icon to
 * a shared file and builds send intents that point at it.
 */
package garteno.es.garteno.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import garteno.es.garteno.EditProfileActivity;
import garteno.es.garteno.FavoritosBusquedasActivity;
import garteno.es.garteno.Presentation;
import garteno.es.garteno.R;
import garteno.es.garteno.UserSearch;
import garteno.es.garteno.model.CurrentUser;
import garteno.es.garteno.utils.AppData;

public class Menu {
    /**
     * Holds the same object as mActivity and is used where only a Context is needed.
     */
    private Context context;
    private Activity mActivity;
    private Toolbar toolbar;
    /**
     * Kept so refreshIcon can push a rebuilt profile into the existing header instead of building
     * a new one.
     */
    private AccountHeader accountHeader;
    private Drawer mDrawer;
    /**
     * Set first by createMenuHeader, then replaced by a fresh item on every refreshIcon call.
     */
    private ProfileDrawerItem profileDrawerItem;

    /**
     * Identifier of the single header profile; refreshIcon reuses it so updateProfile replaces
     * that profile rather than adding another.
     */
    private final long PROFILE_IDENTIFIER = 0;
    /**
     * Entry identifiers matched in the click switch below. They must stay distinct from each other
     * and from PROFILE_IDENTIFIER, and they must fit in an int because the switch casts the long
     * identifier down.
     */
    private final int BUSCAR_EVENTO = 1;
    private final int VER_FAVORITOS = 2;
    private final int VER_BUSQUEDAS = 3;
    private final int EDITAR_PERFIL = 4;
    private final int SALIR = 5;

    public Menu(Activity activity, Toolbar tb) {
        mActivity = activity;
        context = mActivity;
        toolbar = tb;
        PrimaryDrawerItem buscar_evento = new PrimaryDrawerItem().withIdentifier(BUSCAR_EVENTO).withName(mActivity.getString(R.string.buscar_evento)).withIcon(R.drawable.events);
        PrimaryDrawerItem ver_favoritos = new PrimaryDrawerItem().withIdentifier(VER_FAVORITOS).withName(mActivity.getString(R.string.ver_favoritos)).withIcon(R.drawable.favoritooff);
        PrimaryDrawerItem ver_busquedas = new PrimaryDrawerItem().withIdentifier(VER_BUSQUEDAS).withName(mActivity.getString(R.string.ver_busquedas)).withIcon(R.drawable.search);
        PrimaryDrawerItem edit_profile = new PrimaryDrawerItem().withIdentifier(EDITAR_PERFIL).withName(mActivity.getString(R.string.edit_profile)).withIcon(R.drawable.editprofile);
        PrimaryDrawerItem salir = new PrimaryDrawerItem().withIdentifier(SALIR).withName(context.getResources().getString(R.string.menu_exit)).withIcon(R.drawable.ic_menu_exit);
        // Must run before the builder below, which attaches this header.
        accountHeader = createMenuHeader();
        mDrawer = new DrawerBuilder()
                .withAccountHeader(accountHeader)
                .withActivity(mActivity)
                .withToolbar(toolbar)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(true)
                .withDrawerGravity(Gravity.START)
                .addDrawerItems(
                        buscar_evento,
                        new DividerDrawerItem(),
                        ver_favoritos,
                        new DividerDrawerItem(),
                        ver_busquedas,
                        new DividerDrawerItem(),
                        edit_profile,
                        new DividerDrawerItem(),
                        salir
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem iDrawerItem) {
                        // Dividers match no case and fall straight through to the return.
                        switch ((int)iDrawerItem.getIdentifier()) {
                            case BUSCAR_EVENTO:
                                // The first three entries start nothing while the target screen's
                                // static flag is true.
                                if(!UserSearch.estoy) buscarEvento();
                                break;
                            case VER_FAVORITOS:
                                if(!FavoritosBusquedasActivity.estoyFavoritos) verFavoritos();
                                break;
                            case VER_BUSQUEDAS:
                                if(!FavoritosBusquedasActivity.estoyBusquedas) verBusquedas();
                                break;
                            case EDITAR_PERFIL:
                                editProfile();
                                break;
                            case SALIR:
                                logout();
                                break;
                        }
                        // Not consumed, so the drawer library closes the drawer after every click.
                        return false;
                    }
                })
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View view) {
                        // Rebuilds the header from CURRENT_USER on every open, so it picks up
                        // edits such as a new name or photo.
                        refreshIcon();
                    }

                    @Override
                    public void onDrawerClosed(View view) {

                    }

                    @Override
                    public void onDrawerSlide(View view, float v) {

                    }
                })
                .build();
        // 0 is not the identifier of any of the five entries, which use 1 to 5.
        mDrawer.setSelection(0L);
    }

    private void verBusquedas() {
        // The FavoritosOBusqueda extra carries AppData.OPEN_BUSQUEDA here, while verFavoritos
        // passes OPEN_FAVORITOS to the same activity. The intent is built from AppData.context but
        // started from this activity.
        Intent busquedas = new Intent(AppData.context, FavoritosBusquedasActivity.class);
        busquedas.putExtra("FavoritosOBusqueda", AppData.OPEN_BUSQUEDA);
        this.mActivity.startActivity(busquedas);
    }

    private void buscarEvento() {
        Intent i = new Intent(context, UserSearch.class);
        mActivity.startActivity(i);
    }

    private void verFavoritos() {
        Intent favoritos = new Intent(AppData.context, FavoritosBusquedasActivity.class);
        favoritos.putExtra("FavoritosOBusqueda", AppData.OPEN_FAVORITOS);
        this.mActivity.startActivity(favoritos);
    }

    private void editProfile() {
        // Only users whose procedencia equals FROM_OTS can open the editor; everyone else gets a
        // long toast instead.
        if(AppData.CURRENT_USER.getProcedencia() == AppData.FROM_OTS) {
            Intent i = new Intent(context, EditProfileActivity.class);
            context.startActivity(i);
        } else {
            Toast.makeText(context, context.getString(R.string.cant_edit_profile), Toast.LENGTH_LONG).show();
        }
    }

    private AccountHeader createMenuHeader() {
        // Builds the display name from nombre plus a space, then adds apellidos only for FROM_OTS
        // users. With nombre "Ana" and apellidos "Ruiz", a FROM_OTS user shows "Ana Ruiz" and any
        // other user shows "Ana " with a trailing space. A null or empty nombre leaves just the
        // apellidos or an empty string.
        String nombre = (AppData.CURRENT_USER.getNombre() != null && !AppData.CURRENT_USER.getNombre().equals(""))? AppData.CURRENT_USER.getNombre() + " " : "";
        if(AppData.CURRENT_USER.getProcedencia() == AppData.FROM_OTS) {
            nombre += (AppData.CURRENT_USER.getApellidos() != null && !AppData.CURRENT_USER.getApellidos().equals("")) ? AppData.CURRENT_USER.getApellidos() : "";
        }
        profileDrawerItem = new ProfileDrawerItem();
        profileDrawerItem.withIdentifier(PROFILE_IDENTIFIER);
        profileDrawerItem.withName(nombre);
        profileDrawerItem.withEmail(AppData.CURRENT_USER.getEmail());
        // foto de perfil del usuario, o imagen por defecto si no tiene
        Bitmap b = AppData.CURRENT_USER.getFotoPerfilBmp(context);
        if(b != null){
            profileDrawerItem.withIcon(b);
        } else {
            // The bundled placeholder is decoded again on each build when the user has no stored
            // photo.
            profileDrawerItem.withIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage));
        }
        profileDrawerItem.getIcon();
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(mActivity)
                .withHeaderBackground(R.drawable.com_facebook_button_login_background)
                .addProfiles(
                        profileDrawerItem
                )
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile iProfile, boolean b) {
                        // qué hacer con clic en foto
                        return false;
                    }
                })
                .build();
        return headerResult;
    }

    /**
     * Builds the generic send intent without starting it and only shows a toast.
     */
    private void menuShare() {
        boolean forWhatsapp = false;
        prepareIntent(forWhatsapp);
        showToast("Sharing");
    }

    private void menuCopy() {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        showToast("Text copied");
    }

    /**
     * The intent targets one fixed package. If no activity can take it, the start throws
     * ActivityNotFoundException, which is caught. No toast appears then, because showToast follows
     * the start inside the try.
     */
    private void menuWhatsapp() {
        boolean forWhatsapp = true;
        Intent shareIntent = prepareIntent(forWhatsapp);
        try {
            mActivity.startActivity(shareIntent);
            showToast("Whatsapp");
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Writes the launcher icon as a PNG to files/shared/imagen.png, creating the folder and the
     * file first. Returns false if creating, writing or closing threw, and true otherwise; the
     * stream is closed in finally whatever happens.
     */
    private boolean copyFile() {
        boolean result = true;
        File dir = new File(mActivity.getFilesDir() + "/shared/", "");
        dir.mkdirs();
        File fileWithinMyDir = new File(mActivity.getFilesDir() + "/shared/", "imagen.png");

        // guarda el icono de la app como PNG en la carpeta compartida
        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.ic_launcher);
        try
        {
            fileWithinMyDir.createNewFile();
        } catch(IOException ioe) {
            ioe.getStackTrace();
            result = false;
        }
        if (drawable != null)
        {
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            FileOutputStream fOut = null;
            try
            {
                fOut = new FileOutputStream(fileWithinMyDir);
                // PNG is lossless, so the quality value 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally
            {
                try
                {
                    if(fOut != null)
                        fOut.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    result = false;
                }
            }

        }
        return result;
    }

    private void showToast(String texto) {
        Toast.makeText(mActivity, texto, Toast.LENGTH_SHORT).show();
    }

    /**
     * Points at the same path copyFile writes, so that file should exist before the intent is
     * sent. The content URI comes from the FileProvider authority, and the read-grant flag lets
     * the receiving app open it.
     */
    private Intent prepareIntent(boolean forWhatsapp) {
        File fileWithinMyDir = new File(mActivity.getFilesDir() + "/shared/", "imagen.png");

        Uri uri = FileProvider.getUriForFile(mActivity, "com.example.garteno.sharedprovider", fileWithinMyDir);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // With forWhatsapp true, only that one package can receive the intent; otherwise any app
        // that handles the send can.
        if(forWhatsapp) shareIntent.setPackage("com.whatsapp");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return shareIntent;
    }
    public boolean isMenuOpen() {
        return mDrawer.isDrawerOpen();
    }

    private void logout() {
        // Procedencia FROM_GOOGLE, FROM_FACEBOOK or FROM_OTS skips this switch. Any other value
        // also has its photos deleted and every stored CurrentUser removed.
        int procedencia = AppData.CURRENT_USER.getProcedencia();
        switch(procedencia) {
            case AppData.FROM_GOOGLE:
            case AppData.FROM_FACEBOOK:
            case AppData.FROM_OTS:
                break;
            default:
                AppData.CURRENT_USER.deleteAllFotos(context);
                CurrentUser.delete(CurrentUser.class);
        }
        if(AppData.CURRENT_USER.deleteAllFotos(context)) {}
        // For every procedencia, this user's own record is removed before leaving.
        AppData.CURRENT_USER.delete();
        Intent i = new Intent(context, Presentation.class);
        // Clearing the task drops every activity beneath, so back from Presentation cannot return
        // to the screens left behind.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    /**
     * Applies the same name and photo rules as createMenuHeader, but pushes the new item into the
     * existing header instead of building a new one.
     */
    public void refreshIcon() {
        String nombre = (AppData.CURRENT_USER.getNombre() != null && !AppData.CURRENT_USER.getNombre().equals(""))? AppData.CURRENT_USER.getNombre() + " " : "";
        // apellidos is appended only for procedencia 30, as in createMenuHeader.
        if(AppData.CURRENT_USER.getProcedencia() == AppData.FROM_OTS)
            nombre += (AppData.CURRENT_USER.getApellidos() != null && !AppData.CURRENT_USER.getApellidos().equals(""))? AppData.CURRENT_USER.getApellidos() : "";
        profileDrawerItem = new ProfileDrawerItem();
        profileDrawerItem.withIdentifier(PROFILE_IDENTIFIER);
        profileDrawerItem.withName(nombre);
        profileDrawerItem.withEmail(AppData.CURRENT_USER.getEmail());
        // foto de perfil del usuario, o imagen por defecto si no tiene
        Bitmap b = AppData.CURRENT_USER.getFotoPerfilBmp(context);
        if(b != null){
            profileDrawerItem.withIcon(b);
        } else {
            profileDrawerItem.withIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage));
        }
        // Matches on PROFILE_IDENTIFIER, so the header's single profile is replaced in place.
        accountHeader.updateProfile(profileDrawerItem);
    }

    public void showMenu() {
        mDrawer.openDrawer();
    }
}
