/*
 * Shows a contact form with name, email and message fields, and sends it to the server when the
 * send button is tapped. The click handler first checks the fields in order. It highlights the
 * first invalid field with an alternate background and shows a toast. When all fields pass, it
 * copies the texts and starts an AsyncTask. The task shows a non-cancelable dialog on the main
 * thread, calls sendContactMessage on the worker thread, then dismisses the dialog and reports the
 * outcome in a toast.
 */
package com.ixnolio.afaq.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.views.AButton;
import com.ixnolio.afaq.views.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactFragment extends Fragment{

    /**
     * The argument bundle is empty, so the fragment takes no input values.
     */
    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on the AsyncTask worker thread, never the main thread. Posts the three fields as a
     * URL-encoded form body and reads the whole reply. Any exception is printed and the method
     * returns false; it returns true once the reply was read.
     */
    private boolean sendContactMessage(String name, String email, String message) {
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(ApiRequest.resolveUrl("https://tvchannel.example//contactus/view/form?ajax"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // URLEncoder output is pure ASCII, so the writer's default charset does not change the
            // bytes sent.
            OutputStreamWriter wr=new OutputStreamWriter(conn.getOutputStream());

            String data  = "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
            data +=  "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
            data +=  "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8");

            wr.write( data );
            wr.flush();
            // Opening the input stream waits for the server's reply. An HTTP error status makes it
            // throw, which ends in the catch and a false result.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null)
                sb.append(line).append("\n");

            String result = sb.toString();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close errors are swallowed, so they cannot replace the return value already chosen
            // in the try or catch.
            try {
                if (reader != null)
                    reader.close();
                if (conn != null)
                    conn.disconnect();
            } catch (Exception ex) {
            }
        }
        return false;
    }

    private boolean isValidEmail(String email) {

        String  EMAIL_PATTERN = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN,  Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.find();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_contact,
                container,
                false);

        final EditText nameField = (EditText) rootView.findViewById(R.id.name);
        final EditText emailField = (EditText) rootView.findViewById(R.id.email);
        final EditText messageField = (EditText) rootView.findViewById(R.id.message);
        AButton sendButton= (AButton) rootView.findViewById(R.id.send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three backgrounds are reset first, so only the field that fails this time
                // stays highlighted.
                nameField.setBackgroundResource(R.drawable.edit_back);
                emailField.setBackgroundResource(R.drawable.edit_back);
                messageField.setBackgroundResource(R.drawable.edit_back);

                // Name, email and message are checked in that order, and only the first failure is
                // flagged. Name and message are only tested for zero length, so text made of
                // spaces passes.
                if (nameField.getText().length()==0){
                    nameField.setBackgroundResource(R.drawable.edit_back2);
                    Toast.makeText(getContext(),"يرجى كتابة الاسم",Toast.LENGTH_LONG).show();
                }else if (!isValidEmail(emailField.getText().toString())){
                    emailField.setBackgroundResource(R.drawable.edit_back2);
                    Toast.makeText(getContext(),"يرجى كتابة ايميل صحيح",Toast.LENGTH_LONG).show();
                }else if (messageField.getText().length()==0){
                    messageField.setBackgroundResource(R.drawable.edit_back2);
                    Toast.makeText(getContext(),"لا يمكن ترك الرسالة فارغة",Toast.LENGTH_LONG).show();
                    
                }else {
                    // The texts are read on the main thread into finals, so the worker thread
                    // never touches the views.
                    final String name=nameField.getText().toString();
                    final String email=emailField.getText().toString();
                    final String message=messageField.getText().toString();

                    new AsyncTask<Void,Void,Void>(){


                        // The dialog is built with the fragment's context at click time, on the
                        // main thread, when the task object is created.
                        AppCompatDialog dialog =new AppCompatDialog(getContext());
                        // doInBackground writes this flag and onPostExecute reads it. AsyncTask
                        // makes the worker's writes visible to onPostExecute.
                        boolean sent;


                        @Override
                        protected Void doInBackground(Void... voids) {
                            sent = sendContactMessage(name,email,message);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Detached (left or rotated): the host is gone, and with it its windows,
                            // this dialog's too.
                            if (getContext() == null) return;
                            dialog.dismiss();
                            if (sent)
                            Toast.makeText(getContext(),"تم الارسال",Toast.LENGTH_LONG).show();
                            else Toast.makeText(getContext(),"حدث خطأ اثناء الارسال",Toast.LENGTH_LONG).show();
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            // Non-cancelable, so the dialog stays up until onPostExecute dismisses
                            // it.
                            dialog.setCancelable(false);
                            dialog.setTitle("جار الارسال");
                            dialog.setContentView(R.layout.load_footer);
                            dialog.show();
                        }
                    }.execute();
                }
            }
        });


        return rootView;
    }
}
