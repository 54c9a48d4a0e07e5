/*
 * Parses a #-prefixed hex string into an RGB int, returning 0 for empty, unprefixed, wrongly sized
 * or malformed input.
 */
package app.graphics;

import android.text.TextUtils;

public class ColorParser {

    public static int parseColor(String color) {//#70B304

        int rgb = 0;
        if (!TextUtils.isEmpty(color) && color.startsWith("#")) {

            try {
                // Nine characters: each channel is multiplied by alpha and truncated, and alpha 0
                // counts as 1, so "#0070B304" and "#FF70B304" both give 0x70B304.
                if (color.length() == 9) {
                    // #AARRGGBB: the channels are scaled by alpha, the result carries no alpha byte
                    Long argb = Long.parseLong(color.substring(1), 16);
                    float alpha = (float) (argb >> 24) / 255.0f;
                    float red, blue, green;
                    red = (float) ((argb >> 16) & 0xFF);
                    green = (float) ((argb >> 8) & 0xFF);
                    blue = (float) ((argb) & 0xFF);
                    if (alpha <= 0.0)
                        alpha = 1.0f;
                    rgb = (int) (red * alpha)
                            << 16 | (int) (green * alpha) << 8 | (int) (blue * alpha);

                } else if (color.length() == 7 || "#1000000".equals(color)) {
                    rgb = Integer.parseInt(color.substring(1), 16);
                }
            } catch (Exception e) {
                // malformed input yields 0
            }
        }

        return rgb;
    }
}
