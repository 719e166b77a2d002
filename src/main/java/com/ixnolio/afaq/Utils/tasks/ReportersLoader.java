/*
 * Fetches the list of reporters from the site API on a background thread and turns each JSON entry
 * into a Category holding its id, plain-text title and image. doInBackground checks connectivity
 * first, then sends a single "get_reports_reporters" query and parses the reply as a JSON array.
 * It returns null when offline or when the request gives no response, and otherwise returns a list
 * that may be empty. onPreExecute and onPostExecute only call super.
 */
package com.ixnolio.afaq.Utils.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.ixnolio.afaq.Utils.ApiRequest;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * إظهار المراسلين
 */
public class ReportersLoader extends AsyncTask<Void, Void, List<Category>> {
    private Activity activity;

    public ReportersLoader(Activity act) {
        this.activity = act;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<Category> doInBackground(Void... voids) {

        // فحص موجود انترنيت
        if (!CommonUtils.isNetworkAvailable(activity)) {
            // Null here, rather than an empty list, lets a caller tell "offline" apart from "no
            // reporters".
            return null;
        }
        //إضافة أسماء المراسلين إلى قائمة من النوع اسم
        List<Category> reporters = new ArrayList<>();
// طلب من نوع الرابط الى كلهم المراسلين في قاعدة بيانات الموقع
        String response = new ApiRequest("https://media.example//apiv2.php?")
                .withQuery("get_reports_reporters")
                .execute();

        if (response == null)
            return null;

        try {

            //قراءة المراسلين من مصفوفة جيسون

            JSONArray arrayJson = new JSONArray(response);

            for (int i = 0; i < arrayJson.length(); i++) {
                JSONObject object = arrayJson.getJSONObject(i);
                int id = object.getInt("id");

                // Html.fromHtml decodes markup and entities in the title, so "A &amp; B" becomes
                // "A & B".
                String name = Html.fromHtml(object.getString("title")).toString();
                String image = object.getString("image");
                reporters.add(new Category(id, name, image));
            }


        } catch (Exception exp) {
            Log.e("crash parsing", exp.getMessage());
            exp.printStackTrace();
        }
        // After a parse failure, entries read before it stay in the list. For example, if the
        // third object lacks "id", two reporters are returned.
        return reporters;
    }


    @Override
    protected void onPostExecute(List<Category> reports) {
        super.onPostExecute(reports);


    }
}
