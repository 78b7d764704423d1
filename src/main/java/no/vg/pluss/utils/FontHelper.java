/*
 * Applies custom typefaces from app assets to text views, caching each Typeface in a static field
 * after its first load so later calls reuse it. The single-view setters assign one font directly.
 * The ViewGroup methods walk the whole view tree and pick a regular or medium font for each
 * TextView, using medium where the view's current typeface is Typeface.DEFAULT_BOLD. Fonts are
 * loaded through the application context's assets.
 */
package no.vg.pluss.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontHelper {

    /**
     * These caches are shared by all calls in the process; each is filled on the first call that
     * needs it and never cleared.
     */
    static private Typeface gothamMedium;
    static private Typeface gothamBook;
    static private Typeface gothamLight;
    private static Typeface chronicleBlack;
    private static Typeface dharmaGothicBold;

    public static void setChronicleBlackOnTextView(TextView textView, Context context){
        if (chronicleBlack == null){
            chronicleBlack = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "chronicle_black.otf");
        }
        textView.setTypeface(chronicleBlack);
    }

    public static void setDharmaGothicBold(TextView textView, Context context){
        if (dharmaGothicBold == null){
            dharmaGothicBold = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "dharmagothicebold.ttf");
        }
        textView.setTypeface(dharmaGothicBold);
    }

    public static void setGothamLight(TextView textView, Context context){
        if (gothamLight == null){
            gothamLight = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "gothamlight.ttf");
        }
        textView.setTypeface(gothamLight);
    }

    public static void setGothamBookOnTextView(TextView textView, Context context){
        if (gothamBook == null){
            gothamBook = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "gothambook.ttf");
        }
        textView.setTypeface(gothamBook);
    }
    public static void setGothamMediumOnTextView(TextView textView, Context context){
        if (gothamMedium == null){
            gothamMedium = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "gothammedium.ttf");
        }
        textView.setTypeface(gothamMedium);
    }

    public static void setGothamLightOnViewGroup(ViewGroup viewGroup, Context context){
        if (gothamLight == null){
            gothamLight = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "gothamlight.ttf");
        }
        // Both fonts are loaded before the walk because checkForTextview receives them as
        // arguments and may need either one.
        if (gothamMedium == null){
            gothamMedium = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "gothammedium.ttf");
        }

        // Only the direct children are iterated here; checkForTextview recurses into nested
        // groups, and the group itself is never styled.
        for (int i = 0; i < viewGroup.getChildCount(); i++){
            checkForTextview(viewGroup.getChildAt(i), gothamLight, gothamMedium);
        }
    }

    public static void setGotham(ViewGroup viewGroup, Context context){
        if (gothamBook == null){
            gothamBook = Typeface.createFromAsset(context.getApplicationContext().getAssets(),"gothambook.ttf");
        }
        if (gothamMedium == null){
            gothamMedium = Typeface.createFromAsset(context.getApplicationContext().getAssets(),"gothammedium.ttf");
        }
        for(int i = 0; i < viewGroup.getChildCount(); i++){
            checkForTextview(viewGroup.getChildAt(i), gothamBook, gothamMedium);
        }
    }

    /**
     * Recurses depth-first. ViewGroups pass through to their children, TextViews and their
     * subclasses get a font, and any other view is left unchanged.
     */
    private static void checkForTextview(View view, Typeface book, Typeface medium ){
        if (view instanceof ViewGroup){
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++){
                checkForTextview(((ViewGroup)view).getChildAt(i), book, medium);
            }
        }
        else if (view instanceof TextView){
            // This is an identity check, so only the shared DEFAULT_BOLD instance maps to medium.
            // A second walk over the same tree sets book everywhere, because medium is no longer
            // DEFAULT_BOLD.
            if(((TextView)view).getTypeface() != Typeface.DEFAULT_BOLD){
                ((TextView)view).setTypeface(book);
            }
            else{
                ((TextView)view).setTypeface(medium);
            }
        }
    }


}
