/*
 * An EditText with user mentions, built on the Spyglass MentionsEditText. Typing or appending an
 * "@" word at the end of the text opens ChooseMentionActivity with that word as the query. The
 * chosen user comes back as a local broadcast, which the receiver turns into a mention span
 * through insertMention(). getRichText() then writes the text out with each mention encoded as id,
 * object type and name. The receiver is registered only between attach and detach, so a pick that
 * arrives while the view is detached is not inserted.
 */
package com.ixlezo.mobile.android.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.view.ChooseMentionActivity;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import java.util.List;
import java.util.Locale;

public class IxlezoMentionsEditText extends MentionsEditText
        implements com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager,
        com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver {
    /**
     * Only records the last displaySuggestions() value so isDisplayingSuggestions() can report it;
     * this class shows no list itself.
     */
    private boolean mDisplayingSuggestions;
    private OnSuggestionsListener mListener;
    /**
     * Inserts the user carried under "key_selected_user" in broadcasts registered for
     * "event_select_user" while the view is attached to a window.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra gives a null user, and the UserMentionable
            // constructor then throws on user.getId().
            User user = intent.getParcelableExtra("key_selected_user");

            insertMention(user);
        }
    };

    public IxlezoMentionsEditText(Context context) {
        super(context);

        init();
    }

    public IxlezoMentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public IxlezoMentionsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Every constructor calls this, so the tokenizer and both listener roles are set up the
     * same way however the view is created.
     */
    private void init() {
        setTokenizer(new com.linkedin.android.spyglass.tokenization.impl.WordTokenizer(
                new com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig.Builder().setThreshold(4).build()));
        // This view is its own query receiver and visibility manager, so token queries end in
        // onQueryReceived() and the display state in mDisplayingSuggestions.
        setQueryTokenReceiver(this);
        setSuggestionsVisibilityManager(this);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so each keystroke in an "@" word starts the picker again.
                // Example: "hi @jo" gives last part "@jo" and query "jo". A trailing space ends
                // the word, and an edit away from the end opens nothing. A lone "@" gives an
                // empty query.
                if (StringUtils.isNotEmpty(editable)) {
                    String text = editable.toString();

                    String[] parts = text.split(" ");
                    if (parts.length > 0 && !text.endsWith(" ") && getSelectionEnd() == text.length()) {
                        String lastPart = parts[parts.length - 1];
                        if (lastPart.startsWith("@")) {
                            getContext().startActivity(ChooseMentionActivity.getIntent(getContext(), lastPart.substring(1)));
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow(). Without that pairing, the
        // broadcast manager would keep a reference to a detached view and still insert mentions
        // into it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("event_select_user"));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDetachedFromWindow();
    }

    public void addMention() {
        // Keeps the "@" apart from the previous word: "hi" becomes "hi @", while "hi " or empty
        // text just gets "@". The append runs the text watcher, which opens the picker with an
        // empty query when the cursor is at the end.
        if (getText() != null && getText().length() > 0 && !getText().toString().endsWith(" ")) {
            append(" @");
        } else {
            append("@");
        }
    }

    public void setOnSuggestionsListener(OnSuggestionsListener listener) {
        mListener = listener;
    }

    @Override
    public List<String> onQueryReceived(QueryToken queryToken) {
        return null;
    }

    @Override
    public void displaySuggestions(boolean display) {
        mDisplayingSuggestions = display;
    }

    @Override
    public boolean isDisplayingSuggestions() {
        return mDisplayingSuggestions;
    }

    public void insertMention(User user) {
        insertMention(new UserMentionable(user));
    }

    /**
     * Rebuilds the text by copying the plain runs between mention spans and replacing each span
     * with "@{id:type:name}". Text "hi Ann!" with a mention on "Ann" for user id 42 gives "hi
     * @{42:T:Ann}!", where T is the USER object type's value. Spans are handled in the order
     * getMentionSpans() returns them, and each copy starts where the previous span ended.
     */
    public String getRichText() {
        MentionsEditable mentionsEditable = getMentionsText();
        String plainText = getPlainText();

        List<MentionSpan> mentionSpans = mentionsEditable.getMentionSpans();
        int lastMentionStart = 0;
        StringBuilder builder = new StringBuilder();
        for (MentionSpan mentionSpan : mentionSpans) {
            int mentionSpanStart = mentionsEditable.getSpanStart(mentionSpan);
            int mentionSpanEnd = mentionsEditable.getSpanEnd(mentionSpan);

            // Every span must carry a UserMentionable, as insertMention(User) creates. Any other
            // Mentionable type throws ClassCastException here.
            UserMentionable userMentionable = (UserMentionable) mentionSpan.getMention();
            // Locale.US keeps the type number in ASCII digits whatever the device locale.
            String replaceText = String.format(Locale.US, "@{%s:%d:%s}", userMentionable.mId, IxlezoObject.ObjectType.USER.getValue(), userMentionable.mName);

            builder.append(plainText.substring(lastMentionStart, mentionSpanStart));
            builder.append(replaceText);

            lastMentionStart = mentionSpanEnd;
        }

        builder.append(plainText.substring(lastMentionStart));

        return builder.toString();
    }

    public String getPlainText() {
        return getText().toString();
    }

    public interface OnSuggestionsListener {
        void onSuggestionResults(List<User> users);
    }

    /**
     * Mention payload for one user: the id and name copied from the User, parcelled in that same
     * order.
     */
    static class UserMentionable implements Mentionable {
        public final String mId;
        public final String mName;

        public UserMentionable(User user) {
            mId = user.getId();
            mName = user.getName();
        }

        /**
         * Reads the fields in the order writeToParcel() writes them. Changing one without the
         * other would swap id and name.
         */
        public UserMentionable(Parcel in) {
            mId = in.readString();
            mName = in.readString();
        }

        @Override
        public String getTextForDisplayMode(MentionDisplayMode mode) {
            // Only FULL shows the name. NONE and any other mode show an empty string.
            switch (mode) {
                case FULL:
                    return mName;
                case NONE:
                default:
                    return "";
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mId);
            dest.writeString(mName);
        }

        public static final Parcelable.Creator<UserMentionable> CREATOR = new Parcelable.Creator<UserMentionable>() {
            @Override
            public UserMentionable createFromParcel(Parcel in) {
                return new UserMentionable(in);
            }

            @Override
            public UserMentionable[] newArray(int size) {
                return new UserMentionable[size];
            }
        };

        @Override
        public MentionDeleteStyle getDeleteStyle() {
            return MentionDeleteStyle.FULL_DELETE;
        }

        public int getSuggestibleId() {
            // The suggestion id is the string hash of the user id, so two ids with equal hashes
            // share a suggestion id.
            return mId.hashCode();
        }

        @Override
        public String getSuggestiblePrimaryText() {
            return mName;
        }
    }
}
