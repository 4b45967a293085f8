/*
 * Shows several What's New items as a swipeable pile of WhatsNewCard views. onFinishInflate binds
 * the SwipeStack, gives it the inner Adapter and connects both listeners. Tapping the button on an
 * earlier card swipes the top card away. Tapping the last card's button, or swiping the pile empty
 * by hand, reports one dismissal to this view's Listener.
 */
package com.ixlezo.mobile.android.widget.whatsnew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

import link.fls.swipestack.SwipeStack;

public class WhatsNewCardStack extends FrameLayout{

    public interface Listener{
        void onDismiss();
    }

    @Bind(R.id.swipeStack)
    SwipeStack mSwipeStack;

    public Listener mListener = null;

    private Adapter mStackAdapter = new Adapter();

    /**
     * Single swipes need no reaction; only an empty stack ends the presentation.
     */
    SwipeStack.SwipeStackListener mSwipeStackListener = new SwipeStack.SwipeStackListener(){
        @Override
        public void onViewSwipedToLeft(int position){

        }

        @Override
        public void onViewSwipedToRight(int position){

        }

        @Override
        public void onStackEmpty(){
            notifyDismiss();
        }
    };

    Adapter.Listener mAdapterListener = new Adapter.Listener(){
        // Dismissed cards alternate between the two swipe directions
        private boolean mNextDismissLeft = true;

        @Override
        public void onDismissCard(){
            // The first button dismissal swipes left, the next right, and so on in turn.
            if (mNextDismissLeft){
                mSwipeStack.swipeTopViewToLeft();
            }else{
                mSwipeStack.swipeTopViewToRight();
            }
            // Only button taps flip the flag, so a card swiped away by hand leaves the next button
            // swipe going the same way as the previous one.
            mNextDismissLeft = !mNextDismissLeft;
        }

        @Override
        public void onDismissStack(){
            notifyDismiss();
        }
    };


    public WhatsNewCardStack(Context context){
        super(context);
    }

    public WhatsNewCardStack(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public WhatsNewCardStack(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener){
        mListener = listener;
    }

    /**
     * Common exit for both ways the stack can finish; with no listener it does nothing.
     */
    void notifyDismiss(){
        if (mListener != null){
            mListener.onDismiss();
        }
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        ButterKnife.bind(this);

        // The adapter exists from construction, so data bound before this point is kept and shown
        // once the SwipeStack gets the adapter here.
        mSwipeStack.setAdapter(mStackAdapter);
        mSwipeStack.setListener(mSwipeStackListener);
        mStackAdapter.setListener(mAdapterListener);
    }

    public void bindData(ArrayList<WhatsNewData> data){
        mStackAdapter.setData(data);
    }

    //<editor-fold desc="Adapter classes">
    public static class Adapter extends BaseAdapter{

        /**
         * setData copies the caller's items into this list, so later additions or removals in the
         * caller's list do not change the stack.
         */
        private final List<WhatsNewData> mData = new ArrayList<>();

        public Adapter.Listener mListener = null;

        public void setData(List<WhatsNewData> data){
            // Clear-then-add keeps the same final list; null input yields an empty stack.
            mData.clear();
            if (data != null){
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }

        public void setListener(Adapter.Listener listener){
            mListener = listener;
        }

        @Override
        public int getCount(){
            return mData.size();
        }

        @Override
        public Object getItem(int position){
            return mData.get(position);
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            WhatsNewData data = mData.get(position);

            WhatsNewCard view;
            // Any convertView comes from this adapter, so it is a WhatsNewCard and is bound again
            // instead of being inflated anew.
            if (convertView != null){
                view = (WhatsNewCard) convertView;
            }else{
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = (WhatsNewCard) inflater.inflate(R.layout.card_whats_new, parent, false);
            }
            // With three items, positions 0 and 1 get the swiping listener and position 2 (3 - 1)
            // gets the stack-closing one.
            boolean isLast = (position == getCount() - 1);
            view.bindData(data, isLast);

            // The listener is replaced on every call because a reused card may have held the other
            // role at its previous position.
            if (isLast){
                view.setListener(new WhatsNewCard.Listener(){
                    @Override
                    public void onDismiss(){
                        Adapter.this.notifyDismissStack();
                    }
                });
            }else{
                view.setListener(new WhatsNewCard.Listener(){
                    @Override
                    public void onDismiss(){
                        Adapter.this.notifyDismissCard();
                    }
                });
            }

            return view;
        }


        final void notifyDismissCard(){
            if (mListener != null){
                mListener.onDismissCard();
            }
        }

        final void notifyDismissStack(){
            if (mListener != null){
                mListener.onDismissStack();
            }
        }


        //<editor-fold desc="Interfaces">
        public interface Listener{
            /**
             * Sent for a tap on any card except the last; the stack answers by swiping the top
             * view away.
             */
            void onDismissCard();
            void onDismissStack();
        }
        //</editor-fold>
    }
    //</editor-fold>
}
