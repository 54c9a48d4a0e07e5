/*
 * Holds a 2D sticker effect's flag, template and tag, and always reports DPParamType_2dSticker;
 * its protected constructor limits creation to this package or subclasses.
 */
package arcsoft.aisg.dataprovider;

public class Data2dStickerParam implements DPBaseParam{
    public boolean spotlight2dSticker_Enable;
    public String spotlight2dSticker_Template;
    public String spotlight2dSticker_Tag;

    protected Data2dStickerParam() {
    }

    @Override
    public DataStyleParser.DPParamType getObjParamType() {
        return DataStyleParser.DPParamType.DPParamType_2dSticker;
    }
}
