/*
 * Shows user collections in a RecyclerView, one card per item, each wrapped in a FrameLayout.
 * addOrReplaceCollection and removeCollection change the list and refresh the view. Card clicks
 * come back to the adapter, which forwards them to an outside listener if one is set and otherwise
 * opens the collection by id.
 */
package com.ixlezo.mobile.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.cards.CardType;
import com.ixlezo.mobile.android.view.cards.ExploreCardView;
import com.ixlezo.mobile.android.view.cards.UserCollectionCardView;

import java.util.ArrayList;
import java.util.List;

public class CollectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ExploreCardView.OnCardClickListener<UserCollectionCardView> {

	private List<UserCollection> mCollections = new ArrayList<>();
	private final Context mContext;
	ExploreCardView.OnCardClickListener<UserCollectionCardView> mCardClickListener;

	/**
	 * Assigning here overrides the field's empty-list initializer, so the public constructor
	 * leaves the list null until data arrives.
	 */
	private CollectionsAdapter(Context context, List<UserCollection> collections) {
		mCollections = collections;
		mContext = context;
	}

	public CollectionsAdapter(Context context) {
		this(context, null);
	}

	/**
	 * Swaps the list reference without calling notifyDataSetChanged, unlike the add and remove
	 * methods.
	 */
	public void setData(List<UserCollection> collections) {
		mCollections = collections;
	}

	public void setOnCardClickListener(ExploreCardView.OnCardClickListener<UserCollectionCardView> clickListener) {
		mCardClickListener = clickListener;
	}

	@Override
	public void onCardClick(UserCollectionCardView v) {
		if (mCardClickListener != null) {
			mCardClickListener.onCardClick(v);
		} else {
			Intent collectionIntent = IntentUtils.getCollectionIntent(v.getContext(),
					v.getData().getId());
			v.getContext().startActivity(collectionIntent);
		}

	}

	@Override
	public int getItemCount() {
		return mCollections != null ? mCollections.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		UserCollectionCardView card = new UserCollectionCardView(mContext);
		card.setTag(R.id.card_type, CardType.FEATURED_COLLECTIONS_ADDED);
		card.setOnCardClickListener(this);
		FrameLayout container = new FrameLayout(mContext);
		container.addView(card);

		// Anonymous subclass because ViewHolder is abstract; binding reads the card back as child
		// 0.
		return new RecyclerView.ViewHolder(container) {};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		UserCollection collection = mCollections.get(position);

		UserCollectionCardView card = (UserCollectionCardView) ((ViewGroup) holder.itemView).getChildAt(0);
		card.setData(collection);
	}

	public ArrayList<String> getCollectionIds() {
		ArrayList<String> list = new ArrayList<>();
		if (mCollections != null) {
			for (UserCollection c : mCollections) {
				list.add(c.getId());
			}
		}
		return list;
	}

	public boolean addOrReplaceCollection(UserCollection newCollection) {
		// Removes any earlier copy first, so the newest version sits once at position 0; re-adding
		// the third item moves it to the top and returns true.
		boolean didRemove = removeCollection(newCollection.getId());
		if (mCollections == null) {
			mCollections = new ArrayList<>();
		}
		mCollections.add(0, newCollection);
		notifyDataSetChanged();

		return didRemove;
	}

	public boolean removeCollection(String id) {
		if (mCollections != null) {
			for (UserCollection collection : mCollections) {
				// Ids match ignoring case; returning right after removal stops the loop before its
				// iterator is reused.
				if (collection.getId().equalsIgnoreCase(id)) {
					mCollections.remove(collection);
					notifyDataSetChanged();

					return true;
				}
			}
		}
		return false;
	}
}
