// Stand-in della fatturazione Play (non servita): la configurazione riesce, nessun acquisto risulta pagato.
package it.velvitra.blackboard.billing;

public class BillingResult {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (" + response + ")";
    }
}
