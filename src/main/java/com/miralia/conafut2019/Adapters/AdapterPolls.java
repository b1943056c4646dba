/*
 * Lists the polls of one activity, and each row shows the poll title plus a ticked box when the
 * signed-in user appears among that poll's "votesByUser" children. Poll data is read through
 * ArrayGetter on every bind and count. Tapping a row opens PollActivity with two extras: the
 * current ModelActivity, taken from the host PollsListActivity, and the poll key. The context must
 * therefore be a PollsListActivity.
 */
package com.miralia.conafut2019.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.miralia.conafut2019.Models.ModelActivity;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.ViewControllers.Activities.Polls.PollActivity;
import com.miralia.conafut2019.ViewControllers.Activities.Polls.PollsListActivity;

import java.util.ArrayList;

public class AdapterPolls extends RecyclerView.Adapter<AdapterPolls.PollViewHolder> {

    private Context context;
    public interface ArrayGetter {
        ArrayList<DataSnapshot> getArray();
    }
    private ArrayGetter arrayGetter;

    public static class PollViewHolder extends RecyclerView.ViewHolder {

        TextView question;
        ImageView symbol;

        public PollViewHolder(View itemView) {
            super(itemView);

            question = (TextView) itemView.findViewById(R.id.item_poll_question);
            symbol = (ImageView) itemView.findViewById(R.id.item_poll_symbol);
        }
    }

    public AdapterPolls(Context context, ArrayGetter arrayGetter) {
        this.context = context;
        this.arrayGetter = arrayGetter;
    }

    @Override
    public PollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the item_poll layout of the options list, but binds only its question and symbol
        // views.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poll, parent, false);
        return new PollViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PollViewHolder holder, int position) {
        final DataSnapshot poll = arrayGetter.getArray().get(position);

        // Set question text
        holder.question.setText((String) poll.child("title").getValue());
        holder.question.setTextColor(ColorDataHolder.getInstance(context).fontColor);

        // Get user values
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        boolean found = false;
        // A poll without "votesByUser" has no children here, so found stays false; otherwise found
        // is true if any voter key equals the uid.
        for(DataSnapshot votesByUser : poll.child("votesByUser").getChildren()) {
            if (votesByUser.getKey().equals(uid)) {
                found = true;
            }
        }

        // Set image icon and color
        if (found) {
            // Polls the user voted on get the tick tinted with the accent color; the others get an
            // empty box tinted with the font color.
            holder.symbol.setImageResource(R.drawable.icon_box_tick);
            holder.symbol.setColorFilter(ColorDataHolder.getInstance(context).accentColor);

        } else {
            holder.symbol.setImageResource(R.drawable.icon_box);
            holder.symbol.setColorFilter(ColorDataHolder.getInstance(context).fontColor);
        }

        // Set on click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity model is read from the host at tap time, not at bind time.
                ModelActivity modelActivity = ((PollsListActivity) context).getCurrentActivity();
                Intent intent = new Intent(context, PollActivity.class);
                intent.putExtra("activity", modelActivity);
                // Only the key is passed, so PollActivity receives the poll's identity rather than
                // this snapshot.
                intent.putExtra("poll", poll.getKey());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayGetter.getArray().size();
    }
}
