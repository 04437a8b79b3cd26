/*
 * Sends one form POST through HTTP_IO_HelpClass.performPostCall on a background thread and hands
 * the reply to the caller's AsyncResponse on the UI thread. The first argument given to execute is
 * put in front of the reply with a colon, so one delegate can tell several requests apart.
 */
package bmse.de.tesch;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.util.LinkedHashMap;

public class AsyncServerRequest extends AsyncTask<String, Void, String>
{

    //interface for return value
    public interface AsyncResponse {
        void processFinish(String output);
    }

    public AsyncResponse delegate = null;

    private String url;

    LinkedHashMap<String,String> cmds;
    private int requestId;

    private Context context;
    private Handler handler;

    public AsyncServerRequest(AsyncResponse delegate, Context context, Handler handler, String requestURL, LinkedHashMap<String,String> postDataParams, int requestId){
        this.delegate = delegate;
        this.context = context;
        this.handler = handler;
        url = requestURL;
        cmds = postDataParams;
        this.requestId = requestId;
    }
    public AsyncServerRequest(AsyncResponse delegate, String requestURL, LinkedHashMap<String,String> postDataParams, int requestId){
        this.delegate = delegate;
        context = null;
        handler = null;
        url = requestURL;
        cmds = postDataParams;
        this.requestId = requestId;

    }

    @Override
    protected String doInBackground(String... args) {
        String response="";

        String request = args[0];

        Log.d("doInBackground", "request to=" + url);

        response = request + ":" + HTTP_IO_HelpClass.performPostCall(url, cmds);
        Log.d("doInBackground", "response=" + response + ",  ThreadId=" + Thread.currentThread().getId());

        return response;
    }

    @Override
    protected void onPostExecute(String result)
    {
        delegate.processFinish(result);
    }


}
