/*
 * Records a view's size, translation, scale and alpha in a ViewState stored on the view under a
 * tag key, and can restore it or animate between saved states. capture writes the live values into
 * the tagged object, and applyState writes a tagged state back to the view. animateTo interpolates
 * from a fresh capture under R.id.state_current toward the state tagged with the given key. It
 * builds an animator only when a state already exists under that target key.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.talrelix.moneyball.R;

/**
 * Snapshot of a view's size, translation, scale and alpha, stored as a view tag.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ViewState {
    public float translationY;
    public float translationX;
    public int width;
    public int height;
    public float scaleX;
    public float scaleY;
    public float alpha;
    /**
     * Key the state was created with; copy assigns the key it is given, not the source's key.
     */
    public int tagKey;

    private ViewState(int tagKey) {
        this.tagKey = tagKey;
    }

    public ViewState setScaleX(float scaleX) {
        this.scaleX = scaleX;
        return this;
    }

    /**
     * Multiplies the stored scale instead of replacing it; for example, 2 followed by
     * multiplyScaleX(0.5f) gives 1.
     */
    public ViewState multiplyScaleX(float scaleX) {
        this.scaleX *= scaleX;
        return this;
    }

    public ViewState setScaleY(float scaleY) {
        this.scaleY = scaleY;
        return this;
    }

    public ViewState setWidth(int width) {
        this.width = width;
        return this;
    }

    public ViewState setHeight(int height) {
        this.height = height;
        return this;
    }

    public ViewState setTranslationX(float translationX) {
        this.translationX = translationX;
        return this;
    }


    public ViewState setTranslationY(float translationY) {
        this.translationY = translationY;
        return this;
    }


    public ViewState setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }


    @SuppressWarnings("RedundantCast")
    public static ViewState capture(View view, int tagKey) {
        if (view == null) {
            return null;
        }
        // An existing tagged object is updated in place, so any reference already holding it, such
        // as a running animation's frame, sees the new values.
        ViewState viewState = fromView(view, tagKey);
        if (viewState == null) {
            viewState = new ViewState(tagKey);
            view.setTag(tagKey, viewState);
        }
        viewState.setWidth(view.getWidth()).setHeight(view.getHeight())
                .setTranslationX(view.getTranslationX()).setTranslationY(view.getTranslationY())
                .setScaleX(view.getScaleX()).setScaleY(view.getScaleY())
                .setAlpha(view.getAlpha());
        return viewState;
    }


    public static ViewState fromView(View view, int tagKey) {
        if (view == null) {
            return null;
        }
        // Returns null when nothing is tagged under the key. A tag of another type fails the cast
        // with a ClassCastException.
        return (ViewState) (view.getTag(tagKey) != null ? view.getTag(tagKey) : null);
    }

    public static void clearState(View view, int tagKey) {
        if (view == null) {
            return;
        }
        view.setTag(tagKey, null);
    }

    /**
     * The copy is not attached to any view; the caller must tag it before fromView or applyState
     * can find it. The source must be non-null.
     */
    public static ViewState copy(ViewState viewState, int tagKey) {
        ViewState vs = new ViewState(tagKey);
        vs.width = viewState.width;
        vs.height = viewState.height;
        vs.translationX = viewState.translationX;
        vs.translationY = viewState.translationY;
        vs.scaleX = viewState.scaleX;
        vs.scaleY = viewState.scaleY;
        vs.alpha = viewState.alpha;
        return vs;
    }

    public static void applyState(View view, int tagKey) {
        ViewState viewState = fromView(view, tagKey);
        if (viewState != null) {
            view.setTranslationX(viewState.translationX);
            view.setTranslationY(viewState.translationY);
            view.setScaleX(viewState.scaleX);
            view.setScaleY(viewState.scaleY);
            view.setAlpha(viewState.alpha);
            // Layout params are only changed, and a layout pass only requested, when the saved
            // size differs. This needs the view to already have layout params.
            if (view.getLayoutParams().width != viewState.width || view.getLayoutParams().height != viewState.height) {
                view.getLayoutParams().width = viewState.width;
                view.getLayoutParams().height = viewState.height;
                view.requestLayout();
            }
        }
    }

    public static ViewStateAnimator animateTo(View view, final int tagKey) {
        ValueAnimator valueAnimator = null;
        if (view != null) {
            final ViewState currentFrame = capture(view, R.id.state_current);
            // A 0 by 0 size means the view has not been laid out yet, so the size saved under
            // R.id.state_origin is used as the start when one exists.
            if (currentFrame.width == 0 && currentFrame.height == 0) {
                ViewState originFrame = fromView(view, R.id.state_origin);
                if (originFrame != null) {
                    currentFrame.setWidth(originFrame.width).setHeight(originFrame.height);
                }
            }
            final ViewState targetFrame = fromView(view, tagKey);
            // With no target state, the wrapper holds a null animator and getAnimator returns
            // null.
            if (targetFrame != null) {
                // Runs from 0 to 1 over 200 ms and is not started by this method. Each property is
                // interpolated linearly; for example, translationX going from 0 to 100 is 25 at a
                // fraction of 0.25.
                valueAnimator = ValueAnimator.ofFloat(0, 1f).setDuration(200);
                final View v = view;
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animValue = (float) animation.getAnimatedValue();
                        float transX = currentFrame.translationX + (targetFrame.translationX - currentFrame.translationX) * animValue;
                        float transY = currentFrame.translationY + (targetFrame.translationY - currentFrame.translationY) * animValue;
                        float scX = currentFrame.scaleX + (targetFrame.scaleX - currentFrame.scaleX) * animValue;
                        float scY = currentFrame.scaleY + (targetFrame.scaleY - currentFrame.scaleY) * animValue;
                        float al = currentFrame.alpha + (targetFrame.alpha - currentFrame.alpha) * animValue;
                        v.setTranslationX(transX);
                        v.setTranslationY(transY);
                        v.setScaleX(scX);
                        v.setScaleY(scY);
                        v.setAlpha(al);
                        // Size is animated only when both width and height change and the target
                        // size is non-zero; otherwise the layout size is left alone.
                        if (currentFrame.width != targetFrame.width && currentFrame.height != targetFrame.height &&
                                targetFrame.width != 0 && targetFrame.height != 0) {
                            int widthVal = (int) (currentFrame.width + (targetFrame.width - currentFrame.width) * animValue);
                            int heightVal = (int) (currentFrame.height + (targetFrame.height - currentFrame.height) * animValue);
                            v.getLayoutParams().width = widthVal;
                            v.getLayoutParams().height = heightVal;
                            v.requestLayout();
                        }
                    }
                });
            }
        }
        return new ViewStateAnimator(valueAnimator);
    }

    public static class ViewStateAnimator {
        ValueAnimator animator;

        ViewStateAnimator(ValueAnimator animator) {
            this.animator = animator;
        }

        /**
         * Does nothing when there is no animator, and returns this so calls can be chained.
         */
        public ViewStateAnimator addListener( Animator.AnimatorListener listener) {
            if (animator != null) {
                animator.addListener(listener);
            }
            return this;
        }

        public ValueAnimator getAnimator() {
            return animator;
        }
    }
}
