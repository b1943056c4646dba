/*
 * Shows the options of one poll, lets the signed-in user tick at most one of them while they have
 * not voted, and shows percentages once they have. Options are read live through ArrayGetter.
 * optionsAnswers maps each option key to its ticked state: it is seeded from each option's
 * "votesByUser" children and then changed by taps. After every vote scan the EditionListener
 * learns whether voting is still possible, and getOptionsAnswers hands the caller the same map so
 * the choice can be submitted. Results need the context to be a PollActivity, which supplies the
 * user count, and that count is then cached.
 */
package com.miralia.conafut2019.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.ViewControllers.Activities.Polls.PollActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterPollOptions extends RecyclerView.Adapter<AdapterPollOptions.PollOptionsViewHolder> {

    /**
     * Called on every bind and count, so the adapter always sees the caller's current option list
     * rather than a snapshot.
     */
    public interface ArrayGetter {
        ArrayList<DataSnapshot> getArray();
    }

    public interface EditionListener {
        void notifyEditable(boolean isEditable);
    }

    private ArrayGetter arrayGetter;
    private EditionListener editionListener;
    /**
     * Set by the vote scan in onCreateViewHolder; onBindViewHolder uses it to decide whether a row
     * is clickable or shows its percentage.
     */
    private boolean isEditable;
    private Context context;
    /**
     * Lets the anonymous callback in writePercentual write usersCount back to this adapter.
     */
    private AdapterPollOptions adapter;
    /**
     * -1 means not fetched yet, 0 means fetched with no users (every row shows 0%), and a positive
     * value is the divisor for vote counts.
     */
    private int usersCount;
    /**
     * Keyed by option key; after any tap, at most one value is true, because selecting an option
     * clears all the others first.
     */
    private HashMap<String, Boolean> optionsAnswers;

    public static class PollOptionsViewHolder extends RecyclerView.ViewHolder {

        TextView percentual;
        TextView option;
        ImageView check;

        public PollOptionsViewHolder(View itemView) {
            super(itemView);

            percentual = (TextView) itemView.findViewById(R.id.item_poll_percentual);
            option = (TextView) itemView.findViewById(R.id.item_poll_question);
            check = (ImageView) itemView.findViewById(R.id.item_poll_symbol);
        }
    }

    public AdapterPollOptions (Context context, ArrayGetter arrayGetter, EditionListener editionListener) {
        optionsAnswers = new HashMap<>();
        adapter = this;
        usersCount = -1;
        this.context = context;
        this.arrayGetter = arrayGetter;
        this.editionListener = editionListener;
    }

    @Override
    public PollOptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poll, parent, false);
        // This vote scan runs for every view holder created, so it resets editability and fills
        // optionsAnswers from the current array each time. A choice not yet submitted is kept.
        isEditable = true;
        // Requires a signed-in user, since the uid is what identifies this user's vote among the
        // voters.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        for (DataSnapshot option : arrayGetter.getArray()) {
            if (option.hasChild("votesByUser")) {
                for (DataSnapshot votesByUser : option.child("votesByUser").getChildren()) {
                    // A new entry starts as "is this voter me?", and only a match overwrites an
                    // entry. Breaking on a match leaves it true.
                    if (!optionsAnswers.containsKey(option.getKey()) || votesByUser.getKey().equals(uid))
                        optionsAnswers.put(option.getKey(), votesByUser.getKey().equals(uid));
                    // Finding the user among the voters locks the poll: the listener is told false
                    // and the inner loop stops, but the remaining options are still scanned.
                    if (votesByUser.getKey().equals(uid)) {
                        isEditable = false;
                        editionListener.notifyEditable(false);
                        break;
                    }
                }
            } else if (!optionsAnswers.containsKey(option.getKey())) {
                // Options that nobody has voted for start unticked.
                optionsAnswers.put(option.getKey(), false);
            }
        }
        // True is reported only when no option listed this user, so the editable state is settled
        // before any row binds.
        if (isEditable) {
            editionListener.notifyEditable(true);
        }

        return new PollOptionsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PollOptionsViewHolder holder, int position) {
        // The position indexes the live array, so it has to agree with getItemCount from the same
        // getter.
        DataSnapshot option = arrayGetter.getArray().get(position);

        holder.option.setText((String) option.child("label").getValue());
        holder.option.setTextColor(ColorDataHolder.getInstance(context).fontColor);

        // Set image icon and color
        if (optionsAnswers.get(option.getKey())) {
            // The condition above unboxes the stored Boolean, so the vote scan must have put every
            // option key into optionsAnswers.
            holder.check.setImageResource(R.drawable.icon_box_tick);
            holder.check.setColorFilter(ColorDataHolder.getInstance(context).accentColor);

        } else {
            holder.check.setImageResource(R.drawable.icon_box);
            holder.check.setColorFilter(ColorDataHolder.getInstance(context).fontColor);
        }

        // Set item tag to key
        holder.itemView.setTag(option.getKey());

        // Editable rows toggle choices; locked rows show results instead, and no click listener is
        // set on them here.
        if (isEditable) {
            // Set on click listener
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The key is read from the tag set at bind time, so a recycled view acts on
                    // the option it was last bound to.
                    String key = (String) view.getTag();
                    // Tapping a ticked option clears it and leaves no choice; tapping another
                    // moves the single tick. For example, {a:true, b:false} becomes {a:false,
                    // b:true} after tapping b, and a second tap on b leaves both false.
                    if (optionsAnswers.get(key)) {
                        // Deselect the option
                        optionsAnswers.put(key, false);
                    } else {
                        // Deselect all options and then select this one
                        for (HashMap.Entry<String, Boolean> entry : optionsAnswers.entrySet()) {
                            // Putting an existing key only replaces its value, so the map does not
                            // change structurally while its entries are iterated.
                            optionsAnswers.put(entry.getKey(), false);
                        }
                        optionsAnswers.put(key, true);
                    }
                    // A full refresh is needed because ticking one option can untick another row.
                    notifyDataSetChanged();
                }
            });
        } else {
            // Calc and write the result
            writePercentual(holder, option);
        }
    }

    /**
     * The percentage is count / usersCount × 100, formatted with no decimals. For example, 3 votes
     * out of 8 users gives 37.5, which "%.0f" rounds half-up to "38%".
     */
    private void writePercentual(final PollOptionsViewHolder holder, final DataSnapshot option) {
        // Write percentual results

        if (usersCount < 0) {
            ((PollActivity)context).getUsersCount(
                    new PollActivity.PollCalculationCallback() {
                        @Override
                        public void getUsersCount(Long count) {
                            // Caches the count for later binds; rows bound before this callback
                            // arrives still see -1, so each of them sends its own request.
                            adapter.usersCount = count.intValue();
                            if (adapter.usersCount > 0) {
                                if (option.hasChild("count")) {
                                    // The "count" child is cast straight to long, so it must be
                                    // stored as an integer value.
                                    float percentual = ((long) option.child("count").getValue()) / ((float) adapter.usersCount) * 100f;
                                    holder.percentual.setText(String.format("%.0f", percentual) + "%");
                                } else {
                                    holder.percentual.setText("0%");
                                }
                            } else {
                                holder.percentual.setText("0%");
                            }
                        }
                    });

        } else if (usersCount > 0) {
            if (option.hasChild("count")) {
                float percentual = ((long) option.child("count").getValue()) / ((float) usersCount) * 100f;
                holder.percentual.setText(String.format("%.0f", percentual) + "%");
            } else {
                holder.percentual.setText("0%");
            }
        } else {
            // Reached when the cached user count is 0.
            holder.percentual.setText("0%");
        }
    }

    @Override
    public int getItemCount() {
        return arrayGetter.getArray().size();
    }

    /**
     * Returns the live map, so later taps keep changing what the caller holds.
     */
    public HashMap<String, Boolean> getOptionsAnswers() {
        return optionsAnswers;
    }
}
