/*
 * Binds a live Firebase query of questions to rows that show the question text, a like count and a
 * like toggle. FirebaseRecyclerAdapter turns each child into a ModelQuestion and calls
 * populateViewHolder. The override records the child's key on the model, checks likesByUser to
 * mark whether the signed-in user already liked the question, and on tap passes the model to the
 * host's likeQuestion. The context must be a QuestionsListActivity. Before each like, the click
 * sets that class's static questionKey and clears its hasScrolled flag.
 */
package com.miralia.conafut2019.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Query;
import com.miralia.conafut2019.Models.ModelQuestion;
import com.miralia.conafut2019.R;
import com.miralia.conafut2019.Utils.ColorDataHolder;
import com.miralia.conafut2019.ViewControllers.Activities.Questions.QuestionsListActivity;

public class AdapterQuestions extends FirebaseRecyclerAdapter<ModelQuestion, AdapterQuestions.QuestionViewHolder> {

    private Context context;

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {

        TextView question;
        TextView likesCount;
        LinearLayout likeButton;
        ImageView questionImg;
        ImageView likeImage;
        ImageView likeOutline;

        public QuestionViewHolder(View itemView) {
            super(itemView);

            question = (TextView) itemView.findViewById(R.id.item_question_question);
            likesCount = (TextView) itemView.findViewById(R.id.item_question_like_counter);
            likeButton = (LinearLayout) itemView.findViewById(R.id.like_button);
            questionImg = itemView.findViewById(R.id.item_question_symbol);
            likeImage = itemView.findViewById(R.id.item_question_like);
            likeOutline = itemView.findViewById(R.id.item_question_like_outline);
        }
    }

    public AdapterQuestions(Context context, Query query) {
        // The superclass is given the layout and holder class, and onCreateViewHolder below
        // inflates the same layout directly.
        super(ModelQuestion.class, R.layout.item_question, QuestionViewHolder.class, query);
        this.context = context;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false);
        return new QuestionViewHolder(itemView);
    }

    @Override
    protected void populateViewHolder(QuestionViewHolder holder, final ModelQuestion model, int position) {

        // Question text and likes
        holder.question.setText(model.text);
        // Concatenating with "" makes the count a string; an int passed to setText would be read
        // as a resource id.
        holder.likesCount.setText("" + model.likesCount);
        holder.question.setTextColor(ColorDataHolder.getInstance(holder.itemView.getContext()).fontColor);
        holder.likesCount.setTextColor(ColorDataHolder.getInstance(holder.itemView.getContext()).fontColor);
        holder.likeImage.setColorFilter(ColorDataHolder.getInstance(holder.itemView.getContext()).primaryColor);
        holder.questionImg.setColorFilter(ColorDataHolder.getInstance(holder.itemView.getContext()).primaryColor);

        // Get position reference
        model.referenceKey = getRef(position).getKey();

        // Verify like for current user
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A null likesByUser, meaning no likes yet, counts as not liked.
        boolean alreadyLiked = model.likesByUser != null && model.likesByUser.containsKey(uid);

        if (alreadyLiked) {
            // When liked, the filled image is shown and the outline is tinted primary. When not
            // liked, the filled image is INVISIBLE (it keeps its space) and the outline uses the
            // font color.
            holder.likeImage.setVisibility(View.VISIBLE);
            holder.likeOutline.setColorFilter(ColorDataHolder.getInstance(context).primaryColor);
        } else {
            holder.likeImage.setVisibility(View.INVISIBLE);
            holder.likeOutline.setColorFilter(ColorDataHolder.getInstance(context).fontColor);
        }

        // Like OnClick
        holder.likeButton.setEnabled(true);
        holder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestionsListActivity activity = ((QuestionsListActivity) context);
                // A static field on the host class records the key of the question being liked.
                QuestionsListActivity.questionKey = model.referenceKey;

                activity.hasScrolled = false;

                // Proceed with the like
                activity.likeQuestion(model);
            }
        });
    }
}
