/*
 * Lets the user speak a query and lists the loaded news whose titles contain it. onCreate connects
 * the list to the view model's search LiveData and, on a fresh start only, launches the system
 * speech recognizer. onActivityResult stores the first candidate in query and calls search, which
 * filters the grouped news and posts the matches to the search LiveData the adapter observes. The
 * news observer also calls search, so query is the state both paths share and whichever arrives
 * second produces the result.
 */
package com.aldavex.liveengine;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldavex.liveengine.adapter.NewsAdapter;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * News search opened from the search view: asks for the query by voice, then lists the loaded
 * news whose titles contain every word of it (case-insensitive). A tap opens the details screen.
 */
public class AsrAnalyseActivity extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult; results for any other code are ignored there.
     */
    private static final int REQUEST_SPEECH = 1;
    private MainViewModel viewModel;
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asr_analyse);
        // Scoped to this activity, so both LiveData observed below belong to this screen's view
        // model instance.
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        RecyclerView recyclerView = findViewById(R.id.search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        NewsAdapter adapter = new NewsAdapter(this, new ArrayList<Object>(),
                getSharedPreferences("prefs", MODE_PRIVATE).getString("native_ad_type", "ADMOB"));
        recyclerView.setAdapter(adapter);
        viewModel.getSearchNewsLiveData().observe(this, adapter::updateData);
        // News may still be arriving when the query comes back: the search runs again on each update.
        viewModel.getNewsLiveData().observe(this, news -> search());
        // Skipped on recreation so the recognizer is not launched a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // With no app to handle the recognizer intent, the screen shows a message and closes
            // instead of starting for a result.
            if (intent.resolveActivity(getPackageManager()) == null) {
                Toast.makeText(this, R.string.speech_unavailable, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            startActivityForResult(intent, REQUEST_SPEECH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SPEECH) return;
        // Null data, a missing extra or an empty list all end the screen below, the same as a
        // cancelled result.
        List<String> results = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (resultCode != RESULT_OK || results == null || results.isEmpty()) {
            finish();
            return;
        }
        // Only the first of the recognizer's candidates is used.
        query = results.get(0);
        setTitle(query);
        search();
    }

    private void search() {
        HashMap<String, LinkedList<News>> newsByShow = viewModel.getNewsLiveData().getValue();
        // Returns until both the query and the news exist.
        if (query == null || newsByShow == null) return;
        // Example: "  Paris Weather" gives ["paris", "weather"], and "Weather in Paris today"
        // matches because each word is a substring, in any order. A blank query gives [""], which
        // every title contains.
        String[] words = query.toLowerCase().trim().split("\\s+");
        LinkedList<News> found = new LinkedList<>();
        for (LinkedList<News> list : newsByShow.values()) {
            for (News news : list) {
                if (news == null || news.getTitle() == null) continue;
                String title = news.getTitle().toLowerCase();
                boolean match = true;
                // AND over all words; &= keeps testing after a miss but gives the same result.
                for (String word : words) match &= title.contains(word);
                if (match) found.add(news);
            }
        }
        // setValue must run on the main thread; both callers, the observer and the activity
        // result, run there.
        viewModel.getSearchNewsLiveData().setValue(found);
    }
}
