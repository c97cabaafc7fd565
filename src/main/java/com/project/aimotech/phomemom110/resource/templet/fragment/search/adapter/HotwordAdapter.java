/*
 * Shows a list of words and reports a tapped word through the abstract click. Server hot words
 * pass through update, which keeps only each item's value, while plain strings go straight to
 * setWords.
 */
package com.project.aimotech.phomemom110.resource.templet.fragment.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.http.api.resource.dto.HotPropertyValue;
import com.project.aimotech.phomemom110.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of search keywords (hot words, history or suggestions); a tap hands the keyword on.
 */
public abstract class HotwordAdapter extends RecyclerView.Adapter<HotwordAdapter.WordHolder> {

    private LayoutInflater mInflater;
    /**
     * Starts empty so the list can be drawn before the first words arrive.
     */
    private List<String> mWords = new ArrayList<>();

    public HotwordAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void update(List<HotPropertyValue> hotwords) {
        // Maps each hot word to its value text in the server's order; a null list shows nothing.
        List<String> words = new ArrayList<>();
        if (hotwords != null) {
            for (HotPropertyValue hotword : hotwords) {
                words.add(hotword.getValue());
            }
        }
        setWords(words);
    }

    public void setWords(List<String> words) {
        // The given list is kept rather than copied, and null shows no words.
        mWords = words == null ? new ArrayList<>() : words;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WordHolder(mInflater.inflate(R.layout.templet_search_item_hotword, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WordHolder holder, int position) {
        String word = mWords.get(position);
        holder.tvWord.setText(word);
        // The word is captured at bind time and passed to the subclass unchanged.
        holder.itemView.setOnClickListener(v -> click(word));
    }

    @Override
    public int getItemCount() {
        return mWords.size();
    }

    public abstract void click(String keyword);

    static class WordHolder extends RecyclerView.ViewHolder {
        TextView tvWord;

        WordHolder(View itemView) {
            super(itemView);
            tvWord = itemView.findViewById(R.id.tv_word);
        }
    }
}
