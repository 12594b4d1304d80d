package com.RalriNor.AndroidMobileClient.utils.mail;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Mails the given body as an HTML table. doInBackground returns true when sent, false on any
 * exception.
 */
public class SendReport extends AsyncTask{
    private Context context;
    private String body;
    private String[] to;

    public SendReport(Context context,String[] to,String body){
        this.context = context;
        this.body = body;
        this.to = to;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();



    }
    @Override
    protected Boolean doInBackground(Object[] objects) {
        // The field is overwritten with the HTML form, so the task should run only once.
        body = formHtmlForSend(body);
        Mail m = new Mail(to, body);
        try {
             m.send();
              return true;
        }catch (Exception e){
            return  false;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

    }
    private String formHtmlForSend(String body){
        String strSeparator = "\\|";
        // '|' is a regex metacharacter and must be escaped. For example, "a|b|" gives two rows
        // because split drops trailing empty parts.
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
        for(int i = 0; i < cols.length; i++){

            tabs.append("<tr>\n" +
                    "\t\t\t<td>" + cols[i] + "</td>\n" +
                    "\t\t</tr>");


        }
        tabs.append("</table>\n</body>\n</html>");
        return tabs.toString();




    }
}
