/*
 * Fills the editor picker list from the activity's mData, selection maps and search query, reading
 * them each time a row is bound. There is one user row for each mData entry, plus one trailing
 * email row whenever the search query is not empty. Taps add or remove the user in mSelectedUsers,
 * or the address in mSelectedEmails, and set the holder's invite state at once without a rebind.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.holder.ListEditorInviteHolder;

class EditorListAdapter extends RecyclerView.Adapter<ListEditorInviteHolder>
{
    final CollectionEditorsActivity activity;
    private final int VIEW_TYPE_USER = 0;
    private final int VIEW_TYPE_EMAIL = 1;

    EditorListAdapter(CollectionEditorsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position)
    {
        // With three users and the query "bob@x", the count is 4 and position 3 is the email row.
        boolean isEmailRow = (position == getItemCount() - 1) && isSearching();
        return isEmailRow ? VIEW_TYPE_EMAIL : VIEW_TYPE_USER;
    }

    @Override
    public ListEditorInviteHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Both row kinds use the same holder type, so viewType is not used.
        return ListEditorInviteHolder.create(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(final ListEditorInviteHolder holder, int position)
    {
        if (getItemViewType(position) == VIEW_TYPE_USER)
        {
            // User rows always have positions below mData.size(), so this lookup stays in range.
            final User user = activity.mData.get(position);

            boolean isInviting = activity.mSelectedUsers.containsKey(user.getId());
            holder.setUser(user, isInviting ? ListEditorInviteHolder.InviteState.Pending : ListEditorInviteHolder.InviteState.Invite);

            TextView inviteView = holder.getInviteView();
            View.OnClickListener l = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Checked again at click time, because the selection may have changed since
                    // the row was bound.
                    boolean isInviting = activity.mSelectedUsers.containsKey(user.getId());
                    if (isInviting)
                    {
                        activity.mSelectedUsers.remove(user.getId());
                        holder.setInviteState(ListEditorInviteHolder.InviteState.Invite);
                    }
                    else
                    {
                        activity.mSelectedUsers.put(user.getId(), user);
                        holder.setInviteState(ListEditorInviteHolder.InviteState.Pending);
                    }
                }
            };
            // The whole row and its invite button share one listener, so tapping either one
            // toggles the user.
            holder.itemView.setOnClickListener(l);
            inviteView.setOnClickListener(l);

            // Existing editors have their invite button hidden, but tapping the row still toggles
            // them.
            if (activity.mEditors.containsKey(user.getId()))
            {
                inviteView.setVisibility(View.GONE);
            }
            else
            {
                inviteView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // The address is captured when the row is bound, so a tap acts on the query as it was
            // at the last rebind.
            final String email;
            if (activity.mSearchView != null && activity.mSearchView.getQuery() != null)
            {
                email = activity.mSearchView.getQuery().toString();
            }
            else
            {
                email = "";
            }

            //If last row, set text to query
            holder.setInviteEmail(email);
            holder.getInviteView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Invalid text shows a "continue typing" toast; a valid address is added to
                    // the list, or removed if it is already there.
                    if (CommonUtils.isValidEmail(email))
                    {
                        if (activity.mSelectedEmails.contains(email))
                        {
                            activity.mSelectedEmails.remove(email);
                            holder.setInviteState(ListEditorInviteHolder.InviteState.Invite);
                        }
                        else
                        {
                            activity.mSelectedEmails.add(email);
                            holder.setInviteState(ListEditorInviteHolder.InviteState.Pending);
                        }
                    }
                    else
                    {
                        Toast.makeText(activity, R.string.continue_typing_email, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        // Gives mData's size, or 0 when it is null, plus one email row while the user is
        // searching.
        return (activity.mData != null ? activity.mData.size() : 0) + (isSearching() ? 1 : 0);
    }

    private boolean isSearching()
    {
        // Any non-empty query counts here, so a single character already adds the email row below
        // the followers.
        return (activity.mSearchView != null && StringUtils.isNotEmpty(activity.mSearchView.getQuery()));
    }
}
