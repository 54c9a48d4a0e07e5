package style;

import androidx.appcompat.app.AppCompatActivity;

import ai.apicalls.ApiCallsKt;

import category.StyleCategory;

import com.jalsario.ai.R;
import com.jalsario.ai.app.GalbeRioStyle;
import com.jalsario.ai.app.GalbeRioStyleGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class StyleGroupLoader {

    /**
     * Returns the first entry of list2 whose code matches no code in list1; null when list2 is
     * empty or every code is already present.
     */
    public static GalbeRioStyle findFirstNewStyle(List<GalbeRioStyle> list1, List<GalbeRioStyle> list2) {

        boolean exist = false;
        for(GalbeRioStyle ll2 : list2){
            exist = false;
            for(GalbeRioStyle ll1 : list1){
                if(ll1.getCode().equals(ll2.getCode())){
                    exist = true;
                    break;
                }
            }

            if(!exist){
                return ll2;
            }
        }

        return null;
    }

    /**
     * Differs from the empty placeholder only by id, -99 versus -1.
     */
    private static GalbeRioStyle createCustomStyle(){
        return new GalbeRioStyle(-99L, "", "", "", "", "", true, 0);
    }

    private static GalbeRioStyle createEmptyStyle(){
        return new GalbeRioStyle(-1L, "", "", "", "", "", true, 0);
    }

    public static void loadStyleGroups(AppCompatActivity activity, Consumer<List<StyleCategory>> consumer){
        ApiCallsKt.getGalbeRioList(activity, galbeRioStyleGroups -> {
                buildGroups(activity, consumer, galbeRioStyleGroups);
                });
    }

    /**
     * Raw types: elements are cast unchecked to GalbeRioStyleGroup, so other element types throw
     * ClassCastException in the loop.
     */
    private static void buildGroups(AppCompatActivity activity, Consumer consumer, List galbeRioStyleGroups){

        List<StyleCategory> allGroups = new ArrayList<>();

        StyleCategory category;

        for (GalbeRioStyleGroup value : (List<GalbeRioStyleGroup>) galbeRioStyleGroups) {
            category = new StyleCategory();

            List<GalbeRioStyle> styles = new ArrayList<>();
            // Every category starts with the empty placeholder at index 0, ahead of the group's
            // own styles.
            styles.add(createEmptyStyle());
            if(!value.getStyles().isEmpty()){
                styles.addAll(value.getStyles());
            }
            category.styles = styles;

            // Title defaults to the category name; only "_custom_" gets the localized title.
            category.setTitle(value.getCategoryName());
            category.setCategoryName(value.getCategoryName());

            if(value.getCategoryName().equals("_custom_")){
                category.setTitle(activity.getString(R.string.common_custom));

                // Custom order becomes custom placeholder, empty placeholder, then the group's
                // styles.
                category.styles.add(0, createCustomStyle());

                category.setCustom(true);
            }else{
                category.setCustom(false);
            }

            allGroups.add(category);
        }

        // Called once with all groups in received order, with an empty list when none arrive.
        consumer.accept(allGroups);
    }
}
