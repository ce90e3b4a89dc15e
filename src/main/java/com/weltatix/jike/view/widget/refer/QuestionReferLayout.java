/*
 * Shows a referenced question inside a rounded gray card. Construction inflates the layout, binds
 * the views and subscribes to clicks on the content area. bindQuestion later fills in the title
 * and media, or swaps in a deleted placeholder. A click runs the optional click action and then
 * opens the question detail screen, but only once a question has been bound and the enabled style
 * flag is true.
 */
package com.weltatix.jike.view.widget.refer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltatix.jike.data.server.meta.type.message.Question;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.view.widget.GradualLinearLayout;
import com.weltatix.jike.view.widget.SingleMultiMediaLayout;
import com.weltatix.jike.widget.view.ViewDecorator;

import io.belvinor.jellow.R;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Completable;
import kotlin.jvm.functions.Function0;

public class QuestionReferLayout extends BaseReferLayout {

    @BindView(R.id.lay_deleted)
    View layDeleted;
    @BindView(R.id.lay_gradual)
    GradualLinearLayout layGradual;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.lay_media)
    SingleMultiMediaLayout layMedia;

    /**
     * Set by bindQuestion and null until then, so clicks before the first bind do nothing.
     */
    private Question question;
    /**
     * Optional callback that runs before navigation on each accepted click.
     */
    private Function0 clickAction;

    public QuestionReferLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionReferLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflation has to come before ButterKnife.bind, because binding looks for these views
        // among the inflated children.
        inflate(getContext(), R.layout.layout_question_refer, this);
        ViewDecorator.newCornerFill(R.color.jike_background_gray)
                .setRadiusDp(R.dimen.personal_update_refer_round_rect_radius)
                .bind(this);
        // In the layout editor, the corner decoration is still applied, but view binding and click
        // wiring are skipped.
        if (isInEditMode()) {
            return;
        }
        ButterKnife.bind(this);
        if (!enabled) {
            layGradual.disable();
        }

        // Every click on the content area is routed to onContentClick, and the emitted value is
        // ignored.
        RxView.clicks(layGradual)
                .doOnNext(this::onContentClick)
                .subscribe();
    }

    private void onContentClick(Object ignore) {
        if (question != null && enabled) {
            if (clickAction != null) {
                clickAction.invoke();
            }
            Context context = getContext();
            // Passes both the question id and the id of the question's topic to the detail screen.
            Navigator.openQuestionDetail(context, question.id, question.getTopic().id);
        }
    }

    public Completable bindQuestion(Question question, boolean deleted) {
        this.question = question;
        // Both views are reset first because the else branch leaves visibility alone. Without
        // this, a reused layout that last showed the deleted state would stay hidden.
        layGradual.setVisibility(VISIBLE);
        layDeleted.setVisibility(GONE);

        // A deleted question leaves the title and media untouched and shows only the placeholder.
        if (deleted) {
            layGradual.setVisibility(GONE);
            layDeleted.setVisibility(VISIBLE);
        } else {
            tvContent.setText(question.title);
            layMedia.bindQuestion(question);
        }
        // Binding finishes synchronously, so the returned Completable is already complete and only
        // lets callers chain on it.
        return Completable.complete();
    }

    public void setClickAction(Function0 clickAction) {
        this.clickAction = clickAction;
    }
}
