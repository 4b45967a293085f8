// Stand-in for Spyglass's MentionsEditText (only an androidx build is served): an EditText that
// hands the query word at the cursor ("@jo") to its QueryTokenReceiver and inserts mentions as spans.
package com.linkedin.android.spyglass.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.tokenization.interfaces.Tokenizer;

public class MentionsEditText extends EditText {

    private static final Editable.Factory MENTIONS_EDITABLE_FACTORY = new Editable.Factory() {
        @Override
        public Editable newEditable(CharSequence source) {
            return new MentionsEditable(source);
        }
    };

    private Tokenizer mTokenizer;
    private QueryTokenReceiver mQueryTokenReceiver;
    private SuggestionsVisibilityManager mSuggestionsVisibilityManager;
    /** Set while this class edits the text itself, so its own watcher stays out. */
    private boolean mEditing;

    public MentionsEditText(Context context) {
        super(context);
        init();
    }

    public MentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEditableFactory(MENTIONS_EDITABLE_FACTORY);
        setText(getText()); // again, now as a MentionsEditable
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                if (!mEditing) {
                    keepMentionsWhole(text);
                    findQuery(text);
                }
            }
        });
    }

    public void setTokenizer(Tokenizer tokenizer) {
        mTokenizer = tokenizer;
    }

    public void setQueryTokenReceiver(QueryTokenReceiver queryTokenReceiver) {
        mQueryTokenReceiver = queryTokenReceiver;
    }

    public void setSuggestionsVisibilityManager(SuggestionsVisibilityManager suggestionsVisibilityManager) {
        mSuggestionsVisibilityManager = suggestionsVisibilityManager;
    }

    public MentionsEditable getMentionsText() {
        Editable text = getText();
        return text instanceof MentionsEditable ? (MentionsEditable) text : new MentionsEditable(text);
    }

    /**
     * Puts the mention's text (display mode FULL) with a MentionSpan in place of the query word
     * at the cursor (or at the cursor when there is none), followed by a space, and hides the
     * suggestions.
     */
    public void insertMention(Mentionable mention) {
        Editable text = getText();
        int cursor = cursor(text);
        int start = cursor;
        int end = cursor;
        if (mTokenizer != null) {
            int tokenStart = mTokenizer.findTokenStart(text, cursor);
            int tokenEnd = mTokenizer.findTokenEnd(text, cursor);
            if (mTokenizer.isValidMention(text, tokenStart, tokenEnd) && !overlapsMention(text, tokenStart, tokenEnd)) {
                start = tokenStart;
                end = tokenEnd;
            }
        }
        String name = mention.getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL);
        boolean addSpace = end == text.length() || !Character.isWhitespace(text.charAt(end));

        mEditing = true;
        text.replace(start, end, addSpace ? name + " " : name);
        text.setSpan(new MentionSpan(mention), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditing = false;

        setSelection(start + name.length() + 1);
        if (mSuggestionsVisibilityManager != null) {
            mSuggestionsVisibilityManager.displaySuggestions(false);
        }
    }

    /** A mention whose text was edited is a mention no more; with FULL_DELETE, what is left of it goes too. */
    private void keepMentionsWhole(Editable text) {
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            Mentionable mention = span.getMention();
            String name = mention.getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL);
            if (start < 0 || text.subSequence(start, end).toString().equals(name)) {
                continue;
            }
            text.removeSpan(span);
            if (mention.getDeleteStyle() == Mentionable.MentionDeleteStyle.FULL_DELETE && end - start < name.length()) {
                mEditing = true;
                text.delete(start, end);
                mEditing = false;
            }
        }
    }

    /** Hands the query word before the cursor to the receiver, or hides the suggestions when there is none. */
    private void findQuery(Editable text) {
        if (mTokenizer == null || mQueryTokenReceiver == null) {
            return;
        }
        int cursor = cursor(text);
        int start = mTokenizer.findTokenStart(text, cursor);
        if (mTokenizer.isValidMention(text, start, cursor) && !overlapsMention(text, start, cursor)) {
            String token = text.subSequence(start, cursor).toString();
            mQueryTokenReceiver.onQueryReceived(new QueryToken(token, mTokenizer.isExplicitChar(token.charAt(0))));
        } else if (mSuggestionsVisibilityManager != null) {
            mSuggestionsVisibilityManager.displaySuggestions(false);
        }
    }

    private int cursor(Editable text) {
        int cursor = getSelectionEnd();
        return cursor < 0 || cursor > text.length() ? text.length() : cursor;
    }

    /** Whether [start, end) takes in text of a mention (touching one is not enough). */
    private static boolean overlapsMention(Spanned text, int start, int end) {
        return start < end && text.getSpans(start, end, MentionSpan.class).length > 0;
    }
}
