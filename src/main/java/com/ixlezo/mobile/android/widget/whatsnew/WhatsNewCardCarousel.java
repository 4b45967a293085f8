/*
 * A card variant of WhatsNewCard whose button label is never changed: bindData shows a header
 * color, background image, icon, title and subtitle, and the confirm button only reports dismissal
 * to the Listener. Fields are bound in onFinishInflate, so bindData needs an inflated view. Here
 * the header icon is a SmartImageView, but it is still set from a drawable resource looked up by
 * name.
 */
package com.ixlezo.mobile.android.widget.whatsnew;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class WhatsNewCardCarousel extends CardView{

    public interface Listener{
        void onDismiss();
    }

    @Bind(R.id.header_container)
    FrameLayout mHeaderContainer;

    @Bind(R.id.header_background_image)
    SmartImageView mHeaderBackgroundImage;

    @Bind(R.id.header_icon)
    SmartImageView mHeaderIcon;

    @Bind(R.id.text_title)
    TextView mTitle;

    @Bind(R.id.text_subtitle)
    TextView mSubtitle;

    @OnClick(R.id.confirm_button)
    void onConfirmClicked(View v){
        // With no listener set, confirm taps are ignored.
        if (mListener != null){
            mListener.onDismiss();
        }
    }

    public Listener mListener = null;

    public WhatsNewCardCarousel(Context context){
        super(context);
    }

    public WhatsNewCardCarousel(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public WhatsNewCardCarousel(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener){
        mListener = listener;
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void bindData(WhatsNewData data){
        // Background color
        if (data.headerColorHex != null){
            // Color.parseColor throws on a malformed string; a null color gives a white header.
            mHeaderContainer.setBackgroundColor(Color.parseColor(data.headerColorHex));
        }else{
            mHeaderContainer.setBackgroundColor(Color.WHITE);
        }

        // Background image
        if (data.headerBackgroundImage != null){
            mHeaderBackgroundImage.setImageUrl(data.headerBackgroundImage, true);
        }else{
            // Cancel before clearing, so an earlier load cannot repaint the header after the
            // bitmap is set to null.
            mHeaderBackgroundImage.cancelImageLoading();
            mHeaderBackgroundImage.setImageBitmap(null);
        }

        // Icon
        int resId = (data.headerIcon != null) ? this.getResources().getIdentifier(data.headerIcon, "drawable", getContext().getPackageName()) : 0;
        mHeaderIcon.setImageResource(resId);

        // Messages
        mTitle.setText(data.title);
        mSubtitle.setText(data.subtitle);
    }
}
