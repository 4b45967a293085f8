/*
 * A list header row with a title and a sort spinner. bindView runs from the constructor and fills
 * the spinner with Best and Alphabetical, plus Distance only when a device location is found. A
 * selected spinner position is passed to the Listener as the sort method, so the positions must
 * line up with the SORT_METHOD constants. Tapping the wrapper view opens the spinner.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.MapUtils;

import java.util.ArrayList;

public class CityGuidePlaceHeaderViewHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemSelectedListener {

    /**
     * Each value equals a spinner position: 0 is best, 1 is alphabetical and 2 is distance. This
     * is why the order in which sortTypes is filled matters.
     */
    public static final int SORT_METHOD_BEST = 0;
    public static final int SORT_METHOD_ALPHA = 1;
    public static final int SORT_METHOD_DISTANCE = 2;

    public static interface Listener
    {
        public void onSortMethodChanged(int sortMethod);
    }

    private Listener mListener;
    @Bind(R.id.title) TextView mTitle;
    @Bind(R.id.spinner_sort_method) Spinner mSpinner;
    @Bind(R.id.spinner_touch_wrapper) View mTouchWrapper;

    public static CityGuidePlaceHeaderViewHolder create(Context context, ViewGroup parent)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.view_city_guide_places_header, parent, false);

        return new CityGuidePlaceHeaderViewHolder(view);
    }

    public CityGuidePlaceHeaderViewHolder(View itemView)
    {
        super(itemView);

        // Binding in the constructor means that holders made by create are ready to use at once.
        bindView(itemView);
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }

    protected void bindView(View itemView)
    {
        ButterKnife.bind(this, itemView);

        final Context context = itemView.getContext();

        ArrayList<String> sortTypes = new ArrayList<>();

        Location best = MapUtils.findBestLocation(itemView.getContext());
        sortTypes.add(context.getString(R.string.sort_title_best));
        sortTypes.add(context.getString(R.string.sort_title_alphabetical));

        // do not display "Distance" in the spinner if we cannot actually sort on distance
        if(best != null)
            sortTypes.add(context.getString(R.string.sort_title_distance));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                R.layout.empty_spinner_item,
                sortTypes);
        adapter.setDropDownViewResource(R.layout.list_text_spinner);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(this);

        // Makes the whole wrapper area open the spinner's dropdown, not just the spinner itself.
        mTouchWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinner.performClick();
            }
        });
    }

    public TextView getTitle()
    {
        return mTitle;
    }

    /**
     * The method value is used directly as the spinner position, which relies on the constants
     * matching the positions.
     */
    public void setSortMethod(int method)
    {
        mSpinner.setSelection(method);
    }

    /**
     * Passes the position on as the sort method. Nothing happens when no listener has been set
     * yet.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(mListener != null)
            mListener.onSortMethodChanged(position);
     }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
