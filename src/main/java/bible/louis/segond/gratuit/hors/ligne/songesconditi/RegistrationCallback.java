package bible.louis.segond.gratuit.hors.ligne.songesconditi;

/** Callback for the result of the backend registration. **/
interface RegistrationCallback {
    /**
     * Receives the server's JSON as text, or "Volley Ok" when the response is null.
     */
    void onResponse(String response);
    void onErrorResponse(String error);
}
