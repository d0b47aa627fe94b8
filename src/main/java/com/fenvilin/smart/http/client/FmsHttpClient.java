package com.fenvilin.smart.http.client;

public class FmsHttpClient<Response> extends FmsAbstractHttpClient {
    private FmsHttpCommand<Response> _command;

    private ResponseListener responseListener;

    public FmsHttpClient(String endpointURL, String username, boolean appServer, String _accessToken) {
        super(endpointURL, username, appServer, _accessToken);
    }

    public FmsHttpClient(String endpointURL, boolean appServer, String _accessToken) {
        super(endpointURL, null, appServer, _accessToken);
    }

    public ResponseListener getResponseListener() {
        return responseListener;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public FmsHttpClient() {
    }

    /**
     * Returns at once. The command runs on a new thread, and the listener is called on that
     * thread, not the caller's. A command that throws is answered with null, as a failed request.
     * Any exception, including one from an unset listener, is only printed.
     */
    public synchronized void execute(FmsHttpCommand<Response> command) {
        _command = command;
        final FmsHttpCommand<Response> runCommand = command;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    FmsCloudRequest request = request(endpointURL);
                    response = runCommand.execute(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    responseListener.OnResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
