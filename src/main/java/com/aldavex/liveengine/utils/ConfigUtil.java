package com.aldavex.liveengine.utils;

import android.content.Context;
import android.content.Intent;

import com.aldavex.liveengine.model.News;

public class ConfigUtil {

    /**
     * Offers the news title and its link to the apps that can send text; header titles the
     * chooser.
     */
    public static void shareNewsContent(News news, Context context, String url, String header) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + "\n" + url);
        context.startActivity(Intent.createChooser(intent, header));
    }
}
