/*
 * Shows a spinning image centered in a layout while a page loads and, if loading fails, swaps it
 * for a modal dialog that closes the activity. The constructor turns an embedded image into a
 * bitmap sized for screen density and stores itself in a static field, so every static control
 * method acts on the most recently built view. Starting lazily builds one rotation animator and
 * shows the view, and cancelling stops it and hides the view. The error dialog appears only while
 * loading, and destroying clears the static reference so later static calls do nothing.
 */
package com.tencent.slugsdk.newest.webview;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.slugsdk.util.SlugLog;

public class LoadingView extends ImageView {
    /**
     * Single shared view that all static methods use; each new construction replaces it, and
     * destroy sets it to null.
     */
    private static LoadingView instance;
    /**
     * True from start until cancel; showError only shows its dialog while this is true.
     */
    private boolean loading;
    /**
     * Built on the first start and reused afterwards; while it is null, cancel returns without
     * hiding the view.
     */
    private ObjectAnimator animator;
    /**
     * Owning activity, used to build the error dialog and finished when that dialog closes.
     */
    private Activity ctx;

    private static final int WEBVIEW_ID = 1;
    private static final String TAG = "LoadingView";
    /**
     * Title, message and button label for the error dialog.
     */
    private static final String TITLE = "提示";
    private static final String MESSAGE = "页面加载失败，请尝试重新打开 ";
    private static final String OK = "确定";
    private static final String BASE64IMG =
            "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAACXBIWXMAAAsTAAALEwEAmpwYAAAKTWlDQ1BQaG90b3Nob3AgSUNDIHByb2ZpbGUAAHjanVN3WJP3Fj7f92UPVkLY8LGXbIEAIiOsCMgQWaIQkgBhhBASQMWFiApWFBURnEhVxILVCkidiOKgKLhnQYqIWotVXDjuH9yntX167+3t+9f7vOec5/zOec8PgBESJpHmomoAOVKFPDrYH49PSMTJvYACFUjgBCAQ5svCZwXFAADwA3l4fnSwP/wBr28AAgBw1S4kEsfh/4O6UCZXACCRAOAiEucLAZBSAMguVMgUAMgYALBTs2QKAJQAAGx5fEIiAKoNAOz0ST4FANipk9wXANiiHKkIAI0BAJkoRyQCQLsAYFWBUiwCwMIAoKxAIi4EwK4BgFm2MkcCgL0FAHaOWJAPQGAAgJlCLMwAIDgCAEMeE80DIEwDoDDSv+CpX3CFuEgBAMDLlc2XS9IzFLiV0Bp38vDg4iHiwmyxQmEXKRBmCeQinJebIxNI5wNMzgwAABr50cH+OD+Q5+bk4eZm52zv9MWi/mvwbyI+IfHf/ryMAgQAEE7P79pf5eXWA3DHAbB1v2upWwDaVgBo3/ldM9sJoFoK0Hr5i3k4/EAenqFQyDwdHAoLC+0lYqG9MOOLPv8z4W/gi372/EAe/tt68ABxmkCZrcCjg/1xYW52rlKO58sEQjFu9+cj/seFf/2OKdHiNLFcLBWK8ViJuFAiTcd5uVKRRCHJleIS6X8y8R+W/QmTdw0ArIZPwE62B7XLbMB+7gECiw5Y0nYAQH7zLYwaC5EAEGc0Mnn3AACTv/mPQCsBAM2XpOMAALzoGFyolBdMxggAAESggSqwQQcMwRSswA6cwR28wBcCYQZEQAwkwDwQQgbkgBwKoRiWQRlUwDrYBLWwAxqgEZrhELTBMTgN5+ASXIHrcBcGYBiewhi8hgkEQcgIE2EhOogRYo7YIs4IF5mOBCJhSDSSgKQg6YgUUSLFyHKkAqlCapFdSCPyLXIUOY1cQPqQ28ggMor8irxHMZSBslED1AJ1QLmoHxqKxqBz0XQ0D12AlqJr0Rq0Hj2AtqKn0UvodXQAfYqOY4DRMQ5mjNlhXIyHRWCJWBomxxZj5Vg1Vo81Yx1YN3YVG8CeYe8IJAKLgBPsCF6EEMJsgpCQR1hMWEOoJewjtBK6CFcJg4Qxwicik6hPtCV6EvnEeGI6sZBYRqwm7iEeIZ4lXicOE1+TSCQOyZLkTgohJZAySQtJa0jbSC2kU6Q+0hBpnEwm65Btyd7kCLKArCCXkbeQD5BPkvvJw+S3FDrFiOJMCaIkUqSUEko1ZT/lBKWfMkKZoKpRzame1AiqiDqfWkltoHZQL1OHqRM0dZolzZsWQ8ukLaPV0JppZ2n3aC/pdLoJ3YMeRZfQl9Jr6Afp5+mD9HcMDYYNg8dIYigZaxl7GacYtxkvmUymBdOXmchUMNcyG5lnmA+Yb1VYKvYqfBWRyhKVOpVWlX6V56pUVXNVP9V5qgtUq1UPq15WfaZGVbNQ46kJ1Bar1akdVbupNq7OUndSj1DPUV+jvl/9gvpjDbKGhUaghkijVGO3xhmNIRbGMmXxWELWclYD6yxrmE1iW7L57Ex2Bfsbdi97TFNDc6pmrGaRZp3mcc0BDsax4PA52ZxKziHODc57LQMtPy2x1mqtZq1+rTfaetq+2mLtcu0W7eva73VwnUCdLJ31Om0693UJuja6UbqFutt1z+o+02PreekJ9cr1Dund0Uf1bfSj9Rfq79bv0R83MDQINpAZbDE4Y/DMkGPoa5hpuNHwhOGoEctoupHEaKPRSaMnuCbuh2fjNXgXPmasbxxirDTeZdxrPGFiaTLbpMSkxeS+Kc2Ua5pmutG003TMzMgs3KzYrMnsjjnVnGueYb7ZvNv8jYWlRZzFSos2i8eW2pZ8ywWWTZb3rJhWPlZ5VvVW16xJ1lzrLOtt1ldsUBtXmwybOpvLtqitm63Edptt3xTiFI8p0in1U27aMez87ArsmuwG7Tn2YfYl9m32zx3MHBId1jt0O3xydHXMdmxwvOuk4TTDqcSpw+lXZxtnoXOd8zUXpkuQyxKXdpcXU22niqdun3rLleUa7rrStdP1o5u7m9yt2W3U3cw9xX2r+00umxvJXcM970H08PdY4nHM452nm6fC85DnL152Xlle+70eT7OcJp7WMG3I28Rb4L3Le2A6Pj1l+s7pAz7GPgKfep+Hvqa+It89viN+1n6Zfgf8nvs7+sv9j/i/4XnyFvFOBWABwQHlAb2BGoGzA2sDHwSZBKUHNQWNBbsGLww+FUIMCQ1ZH3KTb8AX8hv5YzPcZyya0RXKCJ0VWhv6MMwmTB7WEY6GzwjfEH5vpvlM6cy2CIjgR2yIuB9pGZkX+X0UKSoyqi7qUbRTdHF09yzWrORZ+2e9jvGPqYy5O9tqtnJ2Z6xqbFJsY+ybuIC4qriBeIf4RfGXEnQTJAntieTE2MQ9ieNzAudsmjOc5JpUlnRjruXcorkX5unOy553PFk1WZB8OIWYEpeyP+WDIEJQLxhP5aduTR0T8oSbhU9FvqKNolGxt7hKPJLmnVaV9jjdO31D+miGT0Z1xjMJT1IreZEZkrkj801WRNberM/ZcdktOZSclJyjUg1plrQr1zC3KLdPZisrkw3keeZtyhuTh8r35CP5c/PbFWyFTNGjtFKuUA4WTC+oK3hbGFt4uEi9SFrUM99m/ur5IwuCFny9kLBQuLCz2Lh4WfHgIr9FuxYji1MXdy4xXVK6ZHhp8NJ9y2jLspb9UOJYUlXyannc8o5Sg9KlpUMrglc0lamUycturvRauWMVYZVkVe9ql9VbVn8qF5VfrHCsqK74sEa45uJXTl/VfPV5bdra3kq3yu3rSOuk626s91m/r0q9akHV0IbwDa0b8Y3lG19tSt50oXpq9Y7NtM3KzQM1YTXtW8y2rNvyoTaj9nqdf13LVv2tq7e+2Sba1r/dd3vzDoMdFTve75TsvLUreFdrvUV99W7S7oLdjxpiG7q/5n7duEd3T8Wej3ulewf2Re/ranRvbNyvv7+yCW1SNo0eSDpw5ZuAb9qb7Zp3tXBaKg7CQeXBJ9+mfHvjUOihzsPcw83fmX+39QjrSHkr0jq/dawto22gPaG97+iMo50dXh1Hvrf/fu8x42N1xzWPV56gnSg98fnkgpPjp2Snnp1OPz3Umdx590z8mWtdUV29Z0PPnj8XdO5Mt1/3yfPe549d8Lxw9CL3Ytslt0utPa49R35w/eFIr1tv62X3y+1XPK509E3rO9Hv03/6asDVc9f41y5dn3m978bsG7duJt0cuCW69fh29u0XdwruTNxdeo94r/y+2v3qB/oP6n+0/rFlwG3g+GDAYM/DWQ/vDgmHnv6U/9OH4dJHzEfVI0YjjY+dHx8bDRq98mTOk+GnsqcTz8p+Vv9563Or59/94vtLz1j82PAL+YvPv655qfNy76uprzrHI8cfvM55PfGm/K3O233vuO+638e9H5ko/ED+UPPR+mPHp9BP9z7nfP78L/eE8/sl0p8zAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAAQQSURBVHja3NpdiFVVFAfw39yZScsKKS3oQyvUyrAQlOhDyTII+5AeMsiHwHoohUghIq23lJ6UerCXEAoSrCc1hECKJgpiqiE1QUhwsiKTIlHxYxynh1lD18v5umfO9V78w4F79l5n7/Pfe6+1/nuf2zUyMqIKLHx5Q2PRk1iN+XHfj434bMyg7/21qkJNa/A2dmARroxrEXZGXeVoBZEnsC6jfl3MVscTWVPAZnXVnfYUWOvNYl4zNmX7a/SvnoLPXY4ZOIdfMDROsl1N2I2UmpEEAm9gefyGE/gAm1IIfR+OnYX+jLrJmIUp6MZJHMZBnC/jI73YhhfrSIgI9GqQ6U54blOBAUyzuREP4Pq6tifhDtyX0l8ukZU56/1RLEso34n1Gc+tD5uk2b8n452uwZ1liCwrMLLPpZS/iaX4MpbGyfj9VNQlYVrWiOfZ9GQsq1sLELkto25HXEUxuYBNdyztY0WJDOE0JuY0fKpCuTEurZS1tL4t8Pw3Fea0fwvYnMPxZolsyskXp/BehUQGC+SnQ2khOIvID3glllgjjuOFiO1V4Qx+xHBK/REcKJsQt0eCez5C30h09jGOtkCn/YU+zMS14dwnIiEezvKjIhLld2xw8XACA52yH7no6Frw0vrSirPVaEYZXzIzUu8jC0NyzI77/eHUX3fIu07HHEyN+6PYg1/riazEioTNzzxsweY2k5iPuQ1lN8Q1gP4aFiSQqMeKmK12YVoCiXrMxfRabJrKqtyLgbsL2Myp1flEFma3kcjUIjaXTNSqRXTKw/42vmMRKXS0hq0FDLe2kcjeIja1EGlbMoy2hE27MJijvQYwOJZHNmNfRKe7ouznmIm+DnCB/lDGc3BdnVLeG0QvyOx9HfLSWTMzmCoaq/qs0Elaq2nFWYUyrqq/S1L9Ji49oyeKi40eZ56OoLANf7Tona4K/XRT9H8knP1YWSI9WOv/T2dwNR7G/XgnDiiqxAw8gwl1ZTNxb5wf7CuzsVreQKIeE/GaYqeDRTEFzzaQGEMvno5V0RSRXjye0/EkPFYhkQej3zR046Fmidzswk8JaZhVIZFbxmPTM869fG08YbQhhF5W4JHemJnhokR+w9kCjR/M2RAtrhvFQ9gd++wk/IMrcvr7W8pJZNrIn8bnOY2ezbBZilW4PZx3QvxeFXVp4i8PP5WJWh+GcEzCObwbwi1pJpZktLskZfs6IONs1+iR6TdliJzBW/jI6LHpWFk/Xs8QmIsLjGySzXl8Eu2eqSsfwnfxHsNlM/sQPo2rO6uhhvOnsjbD+AJfxV69FjvE3M/hPU0EmWHVoatAX3821WAL/h20Jhw7CwewsdP/HbS7Ipu2E9mDXRn1uzJySctkfFlsjwT4SBMJcVz4bwCKKeK8pyjrfgAAAABJRU5ErkJggg==";

    /**
     * Any failure while decoding or scaling is passed to SlugLog.e, leaving a view with no image
     * that is still registered as the instance.
     */
    public LoadingView(Activity ctx) {
        super(ctx);
        try {
            this.ctx = ctx;
            // Set before the image work, so the static methods can reach this view even if
            // decoding throws.
            instance = this;

            byte[] data = Base64.decode(BASE64IMG, Base64.DEFAULT);

            // scale the 135px image relative to a screen density of 3
            float scale = getResources().getDisplayMetrics().density/3;

            // Rounds to the nearest pixel: density 2.0 gives 135 * 0.6667 + 0.5 = 90.5, cast to
            // 90; density 3.0 gives 135; density 1.0 gives 45.
            int scaledSize = (int) ((135 * scale) + 0.5f);

            // A null result here makes createScaledBitmap throw, which the catch below handles.
            Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length);

            // The image stays square, at scaledSize on both sides.
            setImageBitmap(Bitmap.createScaledBitmap(img,scaledSize,scaledSize,true));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Does nothing until a LoadingView has been constructed, or after destroy.
     */
    public static void start() {
        if (instance == null) {
            return;
        }

        try {
            // Lazy creation means repeated starts reuse one animator instead of stacking animators
            // on the same view.
            if (instance.animator == null) {
                ObjectAnimator animator = new ObjectAnimator();
                animator.setPropertyName("rotation");
                animator.setTarget(instance);
                // With the linear interpolator, the view makes one full turn every 900 ms at a
                // constant speed. Since 360 and 0 degrees look the same, the restart does not
                // jump.
                animator.setFloatValues(0, 360);
                animator.setDuration(900);
                animator.setRepeatMode(ObjectAnimator.RESTART);
                // The animation repeats until cancel is called.
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                instance.animator = animator;
            }
            instance.animator.start();
            instance.loading = true;
            instance.setVisibility(VISIBLE);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Safe to call at any time; a missing instance or animator makes it return early.
     */
    public static void cancel() {
        try {
            if (null == instance) {
                return;
            }
            if (null == instance.animator) {
                return;
            }

            try {
                // The animator is only cancelled while loading, but the flag is cleared and the
                // view hidden either way.
                if (instance.loading) {
                    instance.animator.cancel();
                }
                // Errors in these steps are swallowed by the empty catch, so the outer handler
                // never sees them.
                instance.loading = false;
                instance.setVisibility(INVISIBLE);

            } catch (Exception e) {

            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Forwards to the current instance; with no instance, no dialog is shown.
     */
    public static void showErrorDialog(String detail) {
        try {
            if (instance == null) {
                return;
            }
            instance.showError(detail);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Returns false when no instance exists, so callers need no null check.
     */
    public static boolean isLoading() {
        if (instance == null) {
            return false;
        }
        return instance.loading;
    }

    /**
     * Stops and hides the spinner before dropping the static reference, so the animator does not
     * keep running on a view no one can reach.
     */
    public static void destroy() {
        try {
            LoadingView.cancel();
            instance = null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Adds the view to the ViewGroup returned by layout.getView(); any error there is logged, not
     * thrown.
     */
    public void addViewToGroup(SlugLayout layout) {
        try {
            // Together these center the spinner at its own size in the layout's view.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layout.getView().addView(this, lp);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Only an active load produces a dialog, so once cancel has cleared loading, a second error
     * call shows nothing.
     */
    private void showError(final String detail) {
        try {
            if (loading) {
                // Stops the spinner first; this also sets loading to false, so a repeated call
                // cannot open a second dialog.
                LoadingView.cancel();
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    // A null detail is appended as the text "null". The message constant ends with
                    // a space, which separates it from the detail.
                    builder.setTitle(TITLE).setMessage(MESSAGE + detail)
                            .setPositiveButton(OK, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing the only button ends the activity; there is no
                                    // retry path.
                                    ctx.finish();
                                }
                            })
                            .setCancelable(false);
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        // consume every key event
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });
                    // Built with the activity as its context, so it appears over that activity.
                    builder.create().show();
                } catch (Exception e) {
                    SlugLog.e(TAG, e);
                    // If the dialog cannot be shown, the activity is still finished, matching what
                    // the button would do.
                    ctx.finish();
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
