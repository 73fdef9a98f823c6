/*
 * Shows a spinning image as a loading indicator inside a layout and, when loading fails, replaces
 * it with a modal error dialog that closes the host Activity. The most recently constructed
 * LoadingView is kept in a static field, and the static start, cancel, isLoading, showErrorDialog
 * and destroy methods act on that one view, returning early when it is absent. A caller constructs
 * the view, places it with addViewToGroup, then calls start before cancel or showErrorDialog;
 * destroy clears the static reference. Exceptions are caught and, except in one branch of cancel,
 * logged rather than propagated.
 */
package com.tencent.slugsdk.stable.webview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
    private static final String TITLE = "提示";
    private static final String OK = "确定";
    private static final String MESSAGE = "页面加载失败，请尝试重新打开 ";
    private static final String BASE64IMG = "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAACXBIWXMAAAsTAAALEwEAmpwYAAAKTWlDQ1BQaG90b3Nob3AgSUNDIHByb2ZpbGUAAHjanVN3WJP3Fj7f92UPVkLY8LGXbIEAIiOsCMgQWaIQkgBhhBASQMWFiApWFBURnEhVxILVCkidiOKgKLhnQYqIWotVXDjuH9yntX167+3t+9f7vOec5/zOec8PgBESJpHmomoAOVKFPDrYH49PSMTJvYACFUjgBCAQ5svCZwXFAADwA3l4fnSwP/wBr28AAgBw1S4kEsfh/4O6UCZXACCRAOAiEucLAZBSAMguVMgUAMgYALBTs2QKAJQAAGx5fEIiAKoNAOz0ST4FANipk9wXANiiHKkIAI0BAJkoRyQCQLsAYFWBUiwCwMIAoKxAIi4EwK4BgFm2MkcCgL0FAHaOWJAPQGAAgJlCLMwAIDgCAEMeE80DIEwDoDDSv+CpX3CFuEgBAMDLlc2XS9IzFLiV0Bp38vDg4iHiwmyxQmEXKRBmCeQinJebIxNI5wNMzgwAABr50cH+OD+Q5+bk4eZm52zv9MWi/mvwbyI+IfHf/ryMAgQAEE7P79pf5eXWA3DHAbB1v2upWwDaVgBo3/ldM9sJoFoK0Hr5i3k4/EAenqFQyDwdHAoLC+0lYqG9MOOLPv8z4W/gi372/EAe/tt68ABxmkCZrcCjg/1xYW52rlKO58sEQjFu9+cj/seFf/2OKdHiNLFcLBWK8ViJuFAiTcd5uVKRRCHJleIS6X8y8R+W/QmTdw0ArIZPwE62B7XLbMB+7gECiw5Y0nYAQH7zLYwaC5EAEGc0Mnn3AACTv/mPQCsBAM2XpOMAALzoGFyolBdMxggAAESggSqwQQcMwRSswA6cwR28wBcCYQZEQAwkwDwQQgbkgBwKoRiWQRlUwDrYBLWwAxqgEZrhELTBMTgN5+ASXIHrcBcGYBiewhi8hgkEQcgIE2EhOogRYo7YIs4IF5mOBCJhSDSSgKQg6YgUUSLFyHKkAqlCapFdSCPyLXIUOY1cQPqQ28ggMor8irxHMZSBslED1AJ1QLmoHxqKxqBz0XQ0D12AlqJr0Rq0Hj2AtqKn0UvodXQAfYqOY4DRMQ5mjNlhXIyHRWCJWBomxxZj5Vg1Vo81Yx1YN3YVG8CeYe8IJAKLgBPsCF6EEMJsgpCQR1hMWEOoJewjtBK6CFcJg4Qxwicik6hPtCV6EvnEeGI6sZBYRqwm7iEeIZ4lXicOE1+TSCQOyZLkTgohJZAySQtJa0jbSC2kU6Q+0hBpnEwm65Btyd7kCLKArCCXkbeQD5BPkvvJw+S3FDrFiOJMCaIkUqSUEko1ZT/lBKWfMkKZoKpRzame1AiqiDqfWkltoHZQL1OHqRM0dZolzZsWQ8ukLaPV0JppZ2n3aC/pdLoJ3YMeRZfQl9Jr6Afp5+mD9HcMDYYNg8dIYigZaxl7GacYtxkvmUymBdOXmchUMNcyG5lnmA+Yb1VYKvYqfBWRyhKVOpVWlX6V56pUVXNVP9V5qgtUq1UPq15WfaZGVbNQ46kJ1Bar1akdVbupNq7OUndSj1DPUV+jvl/9gvpjDbKGhUaghkijVGO3xhmNIRbGMmXxWELWclYD6yxrmE1iW7L57Ex2Bfsbdi97TFNDc6pmrGaRZp3mcc0BDsax4PA52ZxKziHODc57LQMtPy2x1mqtZq1+rTfaetq+2mLtcu0W7eva73VwnUCdLJ31Om0693UJuja6UbqFutt1z+o+02PreekJ9cr1Dund0Uf1bfSj9Rfq79bv0R83MDQINpAZbDE4Y/DMkGPoa5hpuNHwhOGoEctoupHEaKPRSaMnuCbuh2fjNXgXPmasbxxirDTeZdxrPGFiaTLbpMSkxeS+Kc2Ua5pmutG003TMzMgs3KzYrMnsjjnVnGueYb7ZvNv8jYWlRZzFSos2i8eW2pZ8ywWWTZb3rJhWPlZ5VvVW16xJ1lzrLOtt1ldsUBtXmwybOpvLtqitm63Edptt3xTiFI8p0in1U27aMez87ArsmuwG7Tn2YfYl9m32zx3MHBId1jt0O3xydHXMdmxwvOuk4TTDqcSpw+lXZxtnoXOd8zUXpkuQyxKXdpcXU22niqdun3rLleUa7rrStdP1o5u7m9yt2W3U3cw9xX2r+00umxvJXcM970H08PdY4nHM452nm6fC85DnL152Xlle+70eT7OcJp7WMG3I28Rb4L3Le2A6Pj1l+s7pAz7GPgKfep+Hvqa+It89viN+1n6Zfgf8nvs7+sv9j/i/4XnyFvFOBWABwQHlAb2BGoGzA2sDHwSZBKUHNQWNBbsGLww+FUIMCQ1ZH3KTb8AX8hv5YzPcZyya0RXKCJ0VWhv6MMwmTB7WEY6GzwjfEH5vpvlM6cy2CIjgR2yIuB9pGZkX+X0UKSoyqi7qUbRTdHF09yzWrORZ+2e9jvGPqYy5O9tqtnJ2Z6xqbFJsY+ybuIC4qriBeIf4RfGXEnQTJAntieTE2MQ9ieNzAudsmjOc5JpUlnRjruXcorkX5unOy553PFk1WZB8OIWYEpeyP+WDIEJQLxhP5aduTR0T8oSbhU9FvqKNolGxt7hKPJLmnVaV9jjdO31D+miGT0Z1xjMJT1IreZEZkrkj801WRNberM/ZcdktOZSclJyjUg1plrQr1zC3KLdPZisrkw3keeZtyhuTh8r35CP5c/PbFWyFTNGjtFKuUA4WTC+oK3hbGFt4uEi9SFrUM99m/ur5IwuCFny9kLBQuLCz2Lh4WfHgIr9FuxYji1MXdy4xXVK6ZHhp8NJ9y2jLspb9UOJYUlXyannc8o5Sg9KlpUMrglc0lamUycturvRauWMVYZVkVe9ql9VbVn8qF5VfrHCsqK74sEa45uJXTl/VfPV5bdra3kq3yu3rSOuk626s91m/r0q9akHV0IbwDa0b8Y3lG19tSt50oXpq9Y7NtM3KzQM1YTXtW8y2rNvyoTaj9nqdf13LVv2tq7e+2Sba1r/dd3vzDoMdFTve75TsvLUreFdrvUV99W7S7oLdjxpiG7q/5n7duEd3T8Wej3ulewf2Re/ranRvbNyvv7+yCW1SNo0eSDpw5ZuAb9qb7Zp3tXBaKg7CQeXBJ9+mfHvjUOihzsPcw83fmX+39QjrSHkr0jq/dawto22gPaG97+iMo50dXh1Hvrf/fu8x42N1xzWPV56gnSg98fnkgpPjp2Snnp1OPz3Umdx590z8mWtdUV29Z0PPnj8XdO5Mt1/3yfPe549d8Lxw9CL3Ytslt0utPa49R35w/eFIr1tv62X3y+1XPK509E3rO9Hv03/6asDVc9f41y5dn3m978bsG7duJt0cuCW69fh29u0XdwruTNxdeo94r/y+2v3qB/oP6n+0/rFlwG3g+GDAYM/DWQ/vDgmHnv6U/9OH4dJHzEfVI0YjjY+dHx8bDRq98mTOk+GnsqcTz8p+Vv9563Or59/94vtLz1j82PAL+YvPv655qfNy76uprzrHI8cfvM55PfGm/K3O233vuO+638e9H5ko/ED+UPPR+mPHp9BP9z7nfP78L/eE8/sl0p8zAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAAAQQSURBVHja3NpdiFVVFAfw39yZScsKKS3oQyvUyrAQlOhDyTII+5AeMsiHwHoohUghIq23lJ6UerCXEAoSrCc1hECKJgpiqiE1QUhwsiKTIlHxYxynh1lD18v5umfO9V78w4F79l5n7/Pfe6+1/nuf2zUyMqIKLHx5Q2PRk1iN+XHfj434bMyg7/21qkJNa/A2dmARroxrEXZGXeVoBZEnsC6jfl3MVscTWVPAZnXVnfYUWOvNYl4zNmX7a/SvnoLPXY4ZOIdfMDROsl1N2I2UmpEEAm9gefyGE/gAm1IIfR+OnYX+jLrJmIUp6MZJHMZBnC/jI73YhhfrSIgI9GqQ6U54blOBAUyzuREP4Pq6tifhDtyX0l8ukZU56/1RLEso34n1Gc+tD5uk2b8n452uwZ1liCwrMLLPpZS/iaX4MpbGyfj9VNQlYVrWiOfZ9GQsq1sLELkto25HXEUxuYBNdyztY0WJDOE0JuY0fKpCuTEurZS1tL4t8Pw3Fea0fwvYnMPxZolsyskXp/BehUQGC+SnQ2khOIvID3glllgjjuOFiO1V4Qx+xHBK/REcKJsQt0eCez5C30h09jGOtkCn/YU+zMS14dwnIiEezvKjIhLld2xw8XACA52yH7no6Frw0vrSirPVaEYZXzIzUu8jC0NyzI77/eHUX3fIu07HHEyN+6PYg1/riazEioTNzzxsweY2k5iPuQ1lN8Q1gP4aFiSQqMeKmK12YVoCiXrMxfRabJrKqtyLgbsL2Myp1flEFma3kcjUIjaXTNSqRXTKw/42vmMRKXS0hq0FDLe2kcjeIja1EGlbMoy2hE27MJijvQYwOJZHNmNfRKe7ouznmIm+DnCB/lDGc3BdnVLeG0QvyOx9HfLSWTMzmCoaq/qs0Elaq2nFWYUyrqq/S1L9Ji49oyeKi40eZ56OoLANf7Tona4K/XRT9H8knP1YWSI9WOv/T2dwNR7G/XgnDiiqxAw8gwl1ZTNxb5wf7CuzsVreQKIeE/GaYqeDRTEFzzaQGEMvno5V0RSRXjye0/EkPFYhkQej3zR046Fmidzswk8JaZhVIZFbxmPTM869fG08YbQhhF5W4JHemJnhokR+w9kCjR/M2RAtrhvFQ9gd++wk/IMrcvr7W8pJZNrIn8bnOY2ezbBZilW4PZx3QvxeFXVp4i8PP5WJWh+GcEzCObwbwi1pJpZktLskZfs6IONs1+iR6TdliJzBW/jI6LHpWFk/Xs8QmIsLjGySzXl8Eu2eqSsfwnfxHsNlM/sQPo2rO6uhhvOnsjbD+AJfxV69FjvE3M/hPU0EmWHVoatAX3821WAL/h20Jhw7CwewsdP/HbS7Ipu2E9mDXRn1uzJySctkfFlsjwT4SBMJcVz4bwCKKeK8pyjrfgAAAABJRU5ErkJggg==";
    private static final int WEBVIEW_ID = 1;
    private static final String TAG = "LoadingView";

    /**
     * Host Activity, used both to build the error dialog and to be finished when that dialog is
     * closed or cannot be shown.
     */
    private Activity ctx;
    /**
     * True between start and cancel; showError acts only while it is set, and cancel stops the
     * animator only while it is set.
     */
    private boolean loading;
    /**
     * Created lazily on the first start and reused afterwards, so repeated start calls restart one
     * animator instead of creating several.
     */
    private ObjectAnimator animator;
    /**
     * Overwritten by every constructor call, so a newer LoadingView replaces the older one as the
     * target of all static methods; only destroy sets it back to null.
     */
    private static LoadingView instance;

    /* ============== Interface =============== */

    public static void start() {
        try {
            if (instance == null) {
                return;
            }

            // Built once per view: rotation from 0 to 360 degrees over 900 ms, restarting forever
            // with a linear interpolator so the spin keeps a constant speed with no pause at each
            // wrap.
            if (instance.animator == null) {
                ObjectAnimator animator = new ObjectAnimator();
                animator.setPropertyName("rotation");
                animator.setTarget(instance);
                animator.setFloatValues(0 ,360);
                animator.setDuration(900);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                instance.animator = animator;
            }

            instance.animator.start();
            // Starting marks the view as loading and makes it visible, which showError and
            // isLoading rely on.
            instance.loading = true;
            instance.setVisibility(VISIBLE);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static void cancel() {
       try {
           // If start was never called the animator is null, so cancel returns without hiding the
           // view or touching the loading flag.
           if (instance == null || instance.animator == null) {
               return;
           }
       } catch (Exception e) {
           SlugLog.e(TAG, e);
           return;
       }
       try {
           // The animator is cancelled only while loading, but the flag reset and hiding run on
           // every call, so calling cancel twice leaves the same state as calling it once.
           if (instance.loading) {
               instance.animator.cancel();
           }
           instance.loading = false;
           instance.setVisibility(INVISIBLE);
       } catch (Exception e) {
          // do nothing
       }
    }

    public static void showErrorDialog(String stage) {
        try {
            if (instance == null) {
                return;
            }

            // Delegates to the instance, which ignores the call unless a load is in progress.
            instance.showError(stage);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public static boolean isLoading() {
        // With no view registered nothing can be loading, so false is returned.
        if(instance == null) {
            return false;
        }
        return instance.loading;
    }

    public static void destroy() {
        try {
            // cancel runs first so the animation stops while the reference is still set; once
            // instance is null every static method returns early until a new LoadingView is
            // constructed.
            cancel();
            instance = null;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /* ============== View logic ============== */


    public LoadingView(Activity ctx) {
        super(ctx);
        try {
            this.ctx = ctx;
            // Registration happens before the bitmap work, so even if decoding throws and is
            // logged, the static methods still target this view.
            instance = this;

            String base64Content = BASE64IMG;
            byte[] bitmapImageBytes = Base64.decode(base64Content, Base64.DEFAULT);
            // The embedded image is decoded and scaled to a square whose side follows screen
            // density: scale is density divided by 3, so density 3.0 gives 135 px and density 2.0
            // gives 0.667 × 135 + 0.5 = 90.5, truncated by the int cast to 90 px.
            float scale = this.getResources().getDisplayMetrics().density / 3;
            Bitmap theBitmap = BitmapFactory.decodeByteArray(bitmapImageBytes, 0, bitmapImageBytes.length);
            // Adding 0.5 before the cast rounds a positive size to the nearest pixel instead of
            // always rounding down.
            int newSize = (int) ((scale * 135) + 0.5f);
            Bitmap newMap = Bitmap.createScaledBitmap(theBitmap, newSize, newSize, true);
            this.setImageBitmap(newMap);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    public void addViewToGroup(SlugLayout group) {
        try {
            // WRAP_CONTENT keeps the view at the scaled bitmap size; RelativeLayout params are
            // used so the centring rules below can be attached.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Passing RelativeLayout.TRUE enables the rule, so the view is centred both
            // horizontally and vertically in the group.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // The view is added with these centred params to the ViewGroup that group.getView()
            // returns.
            group.getView().addView(this, layoutParams);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    private void showError(String stage) {

        try {
            // Only an active load produces a dialog, so a failure reported before start or after
            // cancel is dropped.
            if (!loading) {
                return;
            }

            // Stops and hides the spinner through the static instance, which is this view when
            // reached via showErrorDialog; it also clears loading, so a second error report
            // returns at the check above instead of opening another dialog.
            cancel();
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                // The stage text is appended to the fixed message so the dialog shows where
                // loading failed; its single button finishes the host Activity.
                builder.setTitle(TITLE)
                        .setMessage(MESSAGE + stage)
                        .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ctx.finish();
                            }
                        })
                        .setCancelable(false);
                // setCancelable(false) stops outside touches and Back from dismissing the dialog,
                // and this listener returns true for every key, consuming all key events, so the
                // positive button is the only way to close it.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // do nothing
                        return true;
                    }
                });
                builder.create().show();
            } catch (Exception e) {
                SlugLog.e(TAG, e);
                // If the dialog cannot be built or shown, the Activity is finished anyway,
                // reaching the same end state as pressing the button.
                ctx.finish();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }
}
