package app.edit;

import com.jalsario.ai.photo.feature.edit.bean.background.BGItem;

import java.util.List;

import app.group.ItemGroup;

/**
 * A group of background items plus an int position, both public.
 */
public class BackgroundGroup extends ItemGroup {

    public List<BGItem> items;
    public int position;

}
