// Stand-in for Android-Binding's Binder (not served here): inflates a layout as the activity's
// content and binds the one attribute the app uses, binding:background="field", to the Drawable
// held by the model's public Observable field of that name.
package gueei.binding;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

public class Binder {

    public static final String NAMESPACE = "http://gueei.binding/stand-in";

    public static View setAndBindContentView(Activity activity, int layoutId, final Object model) {
        final LayoutInflater inflater = activity.getLayoutInflater().cloneInContext(activity);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                String field = attrs.getAttributeValue(NAMESPACE, "background");
                if (field == null) {
                    return null;
                }
                try {
                    View view = inflater.createView(name, name.indexOf('.') < 0 ? "android.widget." : null, attrs);
                    Observable<?> value = (Observable<?>) model.getClass().getField(field).get(model);
                    // The Observable's value is read once, during inflation. Later set calls do
                    // not reach the view in this stub, unlike Android-Binding, where bound views
                    // follow changes to the Observable.
                    view.setBackgroundDrawable((Drawable) value.get());
                    return view;
                } catch (ReflectiveOperationException e) {
                    throw new InflateException("cannot bind background to " + field, e);
                }
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        View root = inflater.inflate(layoutId, null);
        activity.setContentView(root);
        return root;
    }
}
