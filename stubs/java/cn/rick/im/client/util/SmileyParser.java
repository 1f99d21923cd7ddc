/** Stand-in for the cn.rick IM client's SmileyParser (the original is not available): turns face codes in a text into image spans of the face images (asset files). */
package cn.rick.im.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

public class SmileyParser {

    private static SmileyParser instance;

    private final Context context;
    /** face code -> asset path of its image */
    private final Map<String, String> paths = new HashMap<String, String>();
    private final Pattern pattern;
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private final Set<String> missing = new HashSet<String>();

    private SmileyParser(Context context, List<String> faceTexts, List<String> facePaths) {
        this.context = context;
        int n = Math.min(faceTexts == null ? 0 : faceTexts.size(),
                facePaths == null ? 0 : facePaths.size());
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            String text = faceTexts.get(i);
            if (text != null && text.length() > 0 && !paths.containsKey(text)) {
                paths.put(text, facePaths.get(i));
                codes.add(text);
            }
        }
        // longest codes first, so that a code containing a shorter one wins
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        StringBuilder regex = new StringBuilder();
        for (String code : codes) {
            if (regex.length() > 0) {
                regex.append('|');
            }
            regex.append(Pattern.quote(code));
        }
        pattern = codes.isEmpty() ? null : Pattern.compile(regex.toString());
    }

    /**
     * Sets up the parser with parallel lists: faceTexts.get(i) is shown as the image at asset
     * path facePaths.get(i).
     */
    public static synchronized void init(Context context, List<String> faceTexts,
            List<String> facePaths) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        instance = new SmileyParser(app, faceTexts, facePaths);
    }

    /** The parser set up by init (one without faces before that). */
    public static synchronized SmileyParser getInstance(Context context) {
        if (instance == null) {
            init(context, null, null);
        }
        return instance;
    }

    /** The text with every face code replaced by its image, scaled by {@code scale}. */
    public CharSequence strToSmiley(String text, float scale) {
        return strToSmiley(text, scale, 0, 0);
    }

    /**
     * The text with every face code replaced by its image, scaled by {@code scale} and then
     * fitted (keeping its proportions) into maxW x maxH pixels when those are above 0. Codes
     * whose image asset is missing stay text.
     */
    public CharSequence strToSmiley(String text, float scale, int maxW, int maxH) {
        if (text == null || text.length() == 0 || pattern == null) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            Bitmap bitmap = bitmap(paths.get(matcher.group()));
            if (bitmap == null) {
                continue;
            }
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            if (maxW > 0 && w > maxW) {
                h = h * maxW / w;
                w = maxW;
            }
            if (maxH > 0 && h > maxH) {
                w = w * maxH / h;
                h = maxH;
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setBounds(0, 0, Math.max(1, Math.round(w)), Math.max(1, Math.round(h)));
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
                    matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private synchronized Bitmap bitmap(String assetPath) {
        if (assetPath == null || missing.contains(assetPath)) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(assetPath);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            InputStream in = context.getAssets().open(assetPath);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            missing.add(assetPath);
        } else {
            bitmaps.put(assetPath, bitmap);
        }
        return bitmap;
    }
}
