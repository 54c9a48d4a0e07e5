/*
 * Turns style groups fetched through getGalbeRioList into StyleCategory objects for the consumer,
 * prefixing each category's list with placeholder styles. It also finds the first fetched style
 * whose code is not already known. Every category starts with a style of id -1; the group named
 * "_custom_" also gets a localized title, a leading style of id -99 and the custom flag.
 */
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
     * Returns the first entry of fetchedStyles whose code matches no code in knownStyles; null when
     * fetchedStyles is empty or every code is already present.
     */
    public static GalbeRioStyle findFirstNewStyle(List<GalbeRioStyle> knownStyles, List<GalbeRioStyle> fetchedStyles) {

        // Reset for each fetched style; the scan over knownStyles is linear, so cost grows with
        // the product of both list sizes.
        boolean exist = false;
        for(GalbeRioStyle fetchedStyle : fetchedStyles){
            exist = false;
            for(GalbeRioStyle knownStyle : knownStyles){
                if(knownStyle.getCode().equals(fetchedStyle.getCode())){
                    exist = true;
                    break;
                }
            }

            if(!exist){
                return fetchedStyle;
            }
        }

        return null;
    }

    private static GalbeRioStyle createCustomStyle(){
        return new GalbeRioStyle(-99L, "", "", "", "", "", true, 0);
    }

    private static GalbeRioStyle createEmptyStyle(){
        return new GalbeRioStyle(-1L, "", "", "", "", "", true, 0);
    }

    public static void loadStyleGroups(AppCompatActivity activity, Consumer<List<StyleCategory>> consumer){
        // buildGroups runs in this callback, so the consumer receives categories only once the
        // fetch delivers its groups.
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
            // The -1 placeholder sits ahead of the fetched styles in every category.
            styles.add(createEmptyStyle());
            if(!value.getStyles().isEmpty()){
                styles.addAll(value.getStyles());
            }
            category.styles = styles;

            category.setTitle(value.getCategoryName());
            category.setCategoryName(value.getCategoryName());

            // The title defaults to the raw group name; only the custom group swaps in a string
            // resource.
            if(value.getCategoryName().equals("_custom_")){
                category.setTitle(activity.getString(R.string.common_custom));

                // Inserted ahead of the -1 placeholder, so a custom group with styles A and B ends
                // as [-99, -1, A, B].
                category.styles.add(0, createCustomStyle());

                category.setCustom(true);
            }else{
                category.setCustom(false);
            }

            allGroups.add(category);
        }

        consumer.accept(allGroups);
    }
}
