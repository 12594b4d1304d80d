package com.RalriNor.AndroidMobileClient.utils.mail;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Mails the app database file as an attachment. The result is true only when send() did not throw.
 */
public class SendOldDb extends AsyncTask {
    private Context context;
    private String body;
    private String[] to;


    public SendOldDb(Context context,String[] to,String body){
        this.context=context;
        this.body=body;
        this.to=to;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();



    }
    @Override
    protected Boolean doInBackground(Object[] objects) {
        // The body passed to the constructor is replaced here, so it never reaches the mail.
        body=formHtmlForSend("old db!!");
        Mail m = new Mail(to,body);
        try {
            // The path is <dataDir>/databases/ralrinor_v2. If attaching fails, it is only
            // logged and the mail is still sent without the file.
            m.addAttachment(context.getApplicationInfo().dataDir + File.separator + "databases" + File.separator + "ralrinor_v2");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            m.send();
            return true;
        }catch (Exception e){
            // Any send error gives false, and onPostExecute does nothing with the result.
            return  false;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

    }
    /**
     * Each '|'-separated part becomes one table row. Text is inserted as is.
     */
    private String formHtmlForSend(String body){
        String strSeparator="\\|";
        String cols[] = body.split(strSeparator);
        StringBuffer tabs= new StringBuffer("<!DOCTYPE html>");
        tabs.append("<html lang=\"en\">");
        tabs.append("<head>");
        tabs.append("\t<meta charset=\"UTF-8\">");
        tabs.append("\t<title>?????</title>");
        tabs.append("</head>");
        tabs.append("<body>\n\t<table border = 1px solid #cccc\n");
        tabs.append("        margin: 0 auto\n");
        tabs.append("        font: 12px/15px Arial, Helvetica, sans-serif\n");
        tabs.append("        color:#000\n");
        tabs.append("        border-collapse: collapse>");
        for(int i=0; i<cols.length;i++){

            tabs.append("<tr>\n" +
                    "\t\t\t<td>"+cols[i]+"</td>\n" +
                    "\t\t</tr>");


        }
        tabs.append("</table>\n</body>\n</html>");
        return tabs.toString();




    }
}
