/*
 * Lists five account actions a user class provides, including filtered event lookup.
 */
package garteno.es.garteno.model;

import java.util.List;

public interface User {
    void signIn();

    void signUp();

    void getEvents(List<FiltroContent.Filtro> myListaFiltros);

    void modifyData();

    void getUserInfo();

}
