/*
 * Builds and holds, in one process-wide instance, the mapping from app components to drawable
 * names in an icon pack, plus per-app icon choices kept in shared preferences.
 * loadIconPackMappings reads a pack's appfilter (from an asset or an xml resource) and collects
 * its back images; without an appfilter it falls back to a string array or to the pack's
 * R.drawable field names. Nothing in this class assigns iconPackResources, iconPackPackage,
 * maskDrawable, frontDrawable or iconScale; isInitialized requires the first two and iconMappings
 * before lookups. getIconResId and getIconDrawable resolve app icons through these fields, and
 * renderIcon composes an icon with the pack's back, mask and front layers and its scale. Keys are
 * lowercased component names, and an empty class name stands for a whole package.
 */
package com.jalvelix.infinity.lean.icon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalvelix.infinity.free.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class IconPackManager {


    /**
     * Created on the first getInstance call and never replaced, so the context passed on that
     * first call is the one kept.
     */
    private static IconPackManager instance;
    /**
     * Weak, so the singleton does not keep a context alive; every method that calls get() assumes
     * the context is still reachable.
     */
    public final WeakReference<Context> contextRef;
    public Resources iconPackResources;
    public String iconPackPackage;
    /**
     * Keys are a lowercased package with a lowercased class, the package with an empty class for
     * package-wide entries, or "mask" as the package for the layer entries read from an appfilter.
     */
    public Map<ComponentName, String> iconMappings;
    /**
     * Set only by loadIconPackMappings; it stays null when no appfilter was parsed.
     */
    private List<Drawable> backDrawables;
    public Drawable maskDrawable;
    public Drawable frontDrawable;
    /**
     * A float field starts at 0, and renderIcon treats any value below 0.1 as 1.
     */
    public float iconScale;

    private IconPackManager(final Context context) {
        this.contextRef = new WeakReference<>(context);
        iconMappings = new HashMap<>();
        loadOverwrittenIcons();
    }

    /**
     * Keyed by ComponentName.unflattenFromString of each stored string, without any case change,
     * while the lookups below build lowercased keys.
     */
    Map<ComponentName, String> overwrittenIcons;

    /**
     * Rebuilds the map from scratch, reading the "overwritten_icons" set and then, for an entry
     * such as "com.a/com.a.Main", the pack stored under "icon_com.a/com.a.Main". A missing key
     * stores null as the pack.
     */
    public final void loadOverwrittenIcons() {
        overwrittenIcons = new HashMap<>();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
        final Set<String> iconSet = sp.getStringSet("overwritten_icons", new HashSet<String>());
        for (final String compName : iconSet) {
            final String packName = sp.getString("icon_" + compName, null);
            overwrittenIcons.put(ComponentName.unflattenFromString(compName), packName);
        }
    }


    /**
     * Looks up the layer entry kept under package "mask" and class maskPath, such as "iconmask" or
     * "iconupon", then resolves it as a drawable in the current pack. Returns null when not
     * initialized, when there is no entry, or when the pack has no drawable of that name.
     */
    public final Drawable getMaskDrawable(final String maskPath) {
        if (isInitialized()) {
            final ComponentName cn = new ComponentName("mask", maskPath);
            final String drawablePath = iconMappings.get(cn);
            if (!TextUtils.isEmpty(drawablePath)) {
                final int id = getDrawableId(drawablePath);
                if (id != 0) {
                    return iconPackResources.getDrawable(id);
                }
            }
        }
        return null;
    }

    /**
     * Not synchronized; the instance is created lazily on first use.
     */
    public static IconPackManager getInstance(final Context context) {
        if (instance == null) {
            instance = new IconPackManager(context);
        }
        return instance;
    }

    /**
     * Walks every start tag until the end of the document, handling iconmask, iconupon, iconback,
     * scale and item tags and ignoring all others. Layer entries go under package "mask", and item
     * entries go under lowercased component names.
     */
    private static void parseAppFilter(final XmlPullParser parser, final Map<ComponentName, String> appFilterMap, final List<String> backFileNames) throws IOException, XmlPullParserException {
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("iconmask") || parser.getName().equalsIgnoreCase("iconupon")) {
                    //attr "img" or "img"+number
                    String filename = parser.getAttributeValue(null, "img");
                    if (filename == null && parser.getAttributeCount() == 1) {
                        filename = parser.getAttributeValue(0);
                    }
                    // For example, <iconupon img1="front"/> has no "img" attribute but exactly one
                    // attribute, so "front" is stored under ("mask","iconupon"). With two
                    // attributes and no "img", null is stored.
                    appFilterMap.put(new ComponentName("mask", parser.getName().toLowerCase()), filename);
                } else if (parser.getName().equalsIgnoreCase("iconback")) {
                    // The "img" value is added here and again by the loop below, so <iconback
                    // img="a"/> puts "a" into backFileNames twice. <iconback img1="a" img2="b"/>
                    // adds "a" and "b", each mapped to its own name.
                    String filename = parser.getAttributeValue(null, "img");
                    if (filename != null) {
                        backFileNames.add(filename);
                        appFilterMap.put(new ComponentName("mask", filename), filename);
                    }
                    // Every attribute value is also taken as a back image
                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                        filename = parser.getAttributeValue(i);
                        if (filename != null) {
                            backFileNames.add(filename);
                            appFilterMap.put(new ComponentName("mask", filename), filename);
                        }
                    }
                } else if (parser.getName().equalsIgnoreCase("scale")) {
                    String factor = parser.getAttributeValue(null, "factor");
                    if (factor == null && parser.getAttributeCount() == 1) {
                        factor = parser.getAttributeValue(0);
                    }
                    // The factor is stored as text under ("mask","scale"); nothing in this method
                    // parses it.
                    appFilterMap.put(new ComponentName("mask", parser.getName().toLowerCase()), factor);
                } else if (parser.getName().equalsIgnoreCase("item")) {
                    final String component = parser.getAttributeValue(null, "component");
                    final String drawable = parser.getAttributeValue(null, "drawable");
                    // The component must look like "ComponentInfo{...}" and be at least as long as
                    // "ComponentInfo{/}". For example, "ComponentInfo{com.a/com.a.Main}" becomes
                    // "com.a/com.a.main", keyed as package com.a with class com.a.main.
                    if (!TextUtils.isEmpty(component) && !TextUtils.isEmpty(drawable) &&
                            component.startsWith("ComponentInfo{") && component.endsWith("}") && component.length() >= "ComponentInfo{/}".length() && drawable.length() != 0) {
                        final String componentName = component.substring("ComponentInfo{".length(),
                                component.length() - 1).toLowerCase();
                        ComponentName cn;
                        // With no slash, as in "ComponentInfo{com.a}", the entry becomes a
                        // package-wide key with an empty class.
                        if (!componentName.contains("/")) {
                            cn = new ComponentName(componentName.toLowerCase(), "");
                        } else {
                            cn = ComponentName.unflattenFromString(componentName);
                        }
                        // Entries that cannot be unflattened are skipped.
                        if (cn != null) {
                            appFilterMap.put(cn, drawable);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the pack's code and reads its R.drawable field names by reflection. Each name, with
     * underscores turned into dots, becomes a package-wide key, and it also becomes a class key
     * when it has an inner dot: "com_a_main" yields ("com.a.main","") and ("com.a","com.a.main").
     * Any exception ends the loop silently and keeps the entries added so far.
     */
    private static void loadDrawableFields(final Context context, final Map<ComponentName, String> iconPackMap, final String packageName) {
        try {
            final Context remoteContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            final Class<?> clazz = Class.forName(packageName + ".R$drawable", false, remoteContext.getClassLoader());
            final Field[] fields = clazz.getFields();
            for (Field field : fields) {
                final String drawable = field.getName();
                String pkg2cls = drawable.replaceAll("_", ".");
                final ComponentName compName = new ComponentName(pkg2cls.toLowerCase(), "");
                iconPackMap.put(compName, drawable);

                final int dotPos = pkg2cls.lastIndexOf(".");
                // Skips names whose last dot is the first or the final character, since they have
                // no package part or no class part.
                if (dotPos > 0 && dotPos != pkg2cls.length() - 1) {
                    final String pkg = pkg2cls.substring(0, dotPos);
                    if (TextUtils.isEmpty(pkg)) {
                        continue;
                    }
                    final String cls = pkg2cls.substring(dotPos + 1);
                    if (TextUtils.isEmpty(cls)) {
                        continue;
                    }
                    pkg2cls = pkg.toLowerCase() + "." + cls.toLowerCase();
                    final ComponentName classCompName = new ComponentName(pkg.toLowerCase(), pkg2cls);
                    iconPackMap.put(classCompName, drawable);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null for the default pack's title or for a package that is not installed. When an
     * appfilter parses, its map is returned at once. If parsing throws, the partly filled map
     * falls through to the string-array or reflection path. The result is returned and never
     * stored in iconMappings here.
     */
    public final Map<ComponentName, String> loadIconPackMappings(final Context context, final String iconPack) {
        if (iconPack.equals(context.getResources().getString(R.string.default_iconpack_title))) {
            return null;
        }
        Resources res;
        try {
            res = context.getPackageManager().getResourcesForApplication(iconPack);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // Only an appfilter gives back images, so a pack without one keeps none of the last pack's.
        backDrawables = null;

        XmlPullParser parser = null;
        InputStream inputStream = null;
        Map<ComponentName, String> iconPackMap = new HashMap<>();
        final List<String> backFileNames = new ArrayList<>();

        try {
            // The asset is tried first; any failure, such as a missing file, falls back to an xml
            // resource named appfilter in the pack.
            inputStream = res.getAssets().open("appfilter.xml");
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
        } catch (final Exception ignore) {
            final int appFilterId = res.getIdentifier("appfilter", "xml", iconPack);
            if (appFilterId != 0) {
                parser = res.getXml(appFilterId);
            }
        }

        if (parser != null) {
            try {
                parseAppFilter(parser, iconPackMap, backFileNames);
                // Load the back images as drawables, from this pack's own mapping and resources
                backDrawables = new ArrayList<>();
                if (backFileNames.size() > 0) {
                    for (String s : backFileNames) {
                        final String backName = iconPackMap.get(new ComponentName("mask", s));
                        final int backId = TextUtils.isEmpty(backName) ? 0 : res.getIdentifier(backName, "drawable", iconPack);
                        if (backId != 0) {
                            backDrawables.add(res.getDrawable(backId));
                        }
                    }
                }
                return iconPackMap;
            } catch (final XmlPullParserException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                // A resource parser is closed through XmlResourceParser; otherwise the asset
                // stream, if one was opened, is closed.
                if (parser instanceof XmlResourceParser) {
                    ((XmlResourceParser) parser).close();
                } else if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final IOException ignore) {
                    }
                }
            }
        }

        // "theme_iconpack" is tried before "icon_pack". Its entries are turned into keys in the
        // same way as the field names in loadDrawableFields, and empty entries are skipped.
        int arrayid = res.getIdentifier("theme_iconpack", "array", iconPack);
        if (arrayid == 0) {
            arrayid = res.getIdentifier("icon_pack", "array", iconPack);
        }
        if (arrayid != 0) {
            final String[] iconPackResArray = res.getStringArray(arrayid);
            for (final String entry : iconPackResArray) {
                if (TextUtils.isEmpty(entry)) {
                    continue;
                }
                String pkg2cls = entry.replaceAll("_", ".");
                final ComponentName compName = new ComponentName(pkg2cls.toLowerCase(), "");
                iconPackMap.put(compName, entry);

                final int dotPos = pkg2cls.lastIndexOf(".");
                if (dotPos > 0 && dotPos != pkg2cls.length() - 1) {
                    final String pkg = pkg2cls.substring(0, dotPos);
                    if (TextUtils.isEmpty(pkg)) {
                        continue;
                    }
                    final String cls = pkg2cls.substring(dotPos + 1);
                    if (TextUtils.isEmpty(cls)) {
                        continue;
                    }
                    pkg2cls = pkg.toLowerCase() + "." + cls.toLowerCase();
                    final ComponentName classCompName = new ComponentName(pkg.toLowerCase(), pkg2cls);
                    iconPackMap.put(classCompName, entry);
                }
            }

        } else {
            loadDrawableFields(context, iconPackMap, iconPack);
        }
        return iconPackMap;
    }
    /**
     * Parses the pack's appfilter into a fresh map on every call and looks up only the exact
     * lowercased component. It does not fall back to a package-wide key, a string array or
     * reflection. Returns null for the default pack, a missing package, a pack with no appfilter,
     * or a component with no entry.
     */
    public static String findIconName(final Context context, final String iconPack, final ComponentName componentName) {
        if (iconPack.equals(context.getResources().getString(R.string.default_iconpack_title))) {
            return null;
        }
        Resources res;
        try {
            res = context.getPackageManager().getResourcesForApplication(iconPack);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        XmlPullParser parser = null;
        InputStream inputStream = null;
        Map<ComponentName, String> iconPackMap = new HashMap<>();
        List<String> backFileNames = new ArrayList<>();

        try {
            inputStream = res.getAssets().open("appfilter.xml");
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
        } catch (final Exception ignore) {
            final int appFilterId = res.getIdentifier("appfilter", "xml", iconPack);
            if (appFilterId != 0) {
                parser = res.getXml(appFilterId);
            }
        }

        if (parser != null) {
            try {
                parseAppFilter(parser, iconPackMap, backFileNames);
            } catch (final XmlPullParserException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                if (parser instanceof XmlResourceParser) {
                    ((XmlResourceParser) parser).close();
                } else if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (final IOException ignore) {
                    }
                }
            }
        }
        // Both parts are lowercased to match the keys from parseAppFilter, so class "com.a.Main"
        // matches an entry "ComponentInfo{com.a/com.a.Main}".
        final ComponentName cn = new ComponentName(componentName.getPackageName().toLowerCase(), componentName.getClassName().toLowerCase());
        return iconPackMap.get(cn);
    }

    /**
     * getIconPacks queries each action on its own.
     */
    public final static String[] themeActions = new String[]{"org.adw.launcher.THEMES",
            "com.gau.go.launcherex.theme",
            "mobi.bbase.ahome.THEME",
            "com.rogro.GDE.THEME.1",
            "com.android.dxtop.launcher.THEME",
            "com.fede.launcher.THEME_ICONPACK"};

    /**
     * getIconPacks pairs each category alone with ACTION_MAIN.
     */
    public final static String[] themeCategories = new String[]{
            "com.fede.launcher.THEME_ICONPACK",
            "com.anddoes.launcher.THEME",
            "mobi.bbase.ahome.THEME",
            "com.rogro.GDE.THEME.1",
            "com.android.dxtop.launcher.THEME",
            "com.teslacoilsw.launcher.THEME"
    };

    /**
     * Collects the matches into a HashSet, so whether duplicate packs from the two queries merge
     * depends on IconPackEntry's equals and hashCode.
     */
    public static List<IconPackEntry> getIconPacks(final Context context, boolean withChosenAndOther) {
        final Intent main = new Intent();
        final Set<IconPackEntry> iconPacks = new HashSet<>();
        final PackageManager pm = context.getPackageManager();
        for (final String action : themeActions) {
            main.setAction(action);
            for (final ResolveInfo r : pm.queryIntentActivities(main, 0)) {
                iconPacks.add(new IconPackEntry(
                        r.activityInfo.packageName,
                        r.loadLabel(pm).toString(),
                        r.loadIcon(pm)));
            }
        }

        final Intent mainMain = new Intent(Intent.ACTION_MAIN);
        for (final String category : themeCategories) {
            mainMain.addCategory(category);
            for (final ResolveInfo r : pm.queryIntentActivities(mainMain, 0)) {
                iconPacks.add(new IconPackEntry(
                        r.activityInfo.packageName,
                        r.loadLabel(pm).toString(),
                        r.loadIcon(pm)));
            }
            // Removing the category after its query stops categories from piling up on the same
            // intent.
            mainMain.removeCategory(category);
        }

        // The default entry is always first. The chosen and other entries go last, and only when
        // withChosenAndOther is set. The order of the found packs is not fixed.
        final List<IconPackEntry> list = new ArrayList<>();
        list.addAll(iconPacks);
        // The default entry has no icon. Its label is the same string that loadIconPackMappings
        // and findIconName compare against to return null.
        list.add(0, new IconPackEntry("com.jalvelix.systemiconpack", context.getResources().getString(R.string.default_iconpack_title), null));
        if(withChosenAndOther){
            list.add(new IconPackEntry("com.jalvelix.choseniconpack", context.getResources().getString(R.string.chosen_iconpack_title), null));
            list.add(new IconPackEntry("com.jalvelix.othericonpack", context.getResources().getString(R.string.other_icon_title), null));
        }

        return list;
    }

    /**
     * The mask, front and back layers are not required.
     */
    public final boolean isInitialized() {
        return iconPackResources != null && iconPackPackage != null && iconMappings != null;
    }

    /**
     * Returns 0 when the pack has no drawable of that name.
     */
    private int getDrawableId(final String drawableName) {
        return iconPackResources.getIdentifier(drawableName, "drawable", iconPackPackage);
    }

    /**
     * For activity com.a/com.a.Main it tries ("com.a","com.a.main") first, then the package-wide
     * ("com.a",""), and returns 0 when neither is mapped. It needs iconMappings and
     * iconPackResources to be set.
     */
    public final int getIconResId(final ActivityInfo appInfo) {
        ComponentName cn = new ComponentName(appInfo.packageName.toLowerCase(), appInfo.name.toLowerCase());
        String drawableName = iconMappings.get(cn);
        if (drawableName == null) {
            cn = new ComponentName(appInfo.packageName.toLowerCase(), "");
            drawableName = iconMappings.get(cn);
            if (drawableName == null) {
                return 0;
            }
        }
        return getDrawableId(drawableName);
    }

    public final Drawable getIconDrawable(final ActivityInfo appInfo) {
        final DisplayMetrics dm = contextRef.get().getResources().getDisplayMetrics();

        // Uses the display density so the pack's drawable for that density is chosen. An id of 0
        // makes Resources throw NotFoundException.
        return iconPackResources.getDrawableForDensity(getIconResId(appInfo), dm.densityDpi);
    }

    public static String getSelectedIconPack(final Context context) {
        // Returns an empty string when no pack has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ui_general_iconpack", "");
    }

    /**
     * Saves the pack with its own apply call and resets "icon_pack_type" to "normal" with another.
     */
    public static void setSelectedIconPack(final Context context, final String pack) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("ui_general_iconpack", pack).apply();
        sp.edit().putString("icon_pack_type", "normal").apply();
    }

    public final boolean hasOverwrittenIcon(final ActivityInfo appInfo) {
        final ComponentName cn = new ComponentName(appInfo.packageName.toLowerCase(), appInfo.name.toLowerCase());
        // Builds a lowercased key, so it matches only stored names that were already lowercase.
        return overwrittenIcons.keySet().contains(cn);
    }

    /**
     * The pack name "com.jalvelix.systemiconpack" returns the app's own icon. Any other pack is
     * resolved through findIconName, which reparses that pack's appfilter on each call. Returns
     * null when the package is missing or no drawable is found.
     */
    public final Drawable getOverwrittenIconDrawable(final ActivityInfo appInfo) {
        try {
            final ComponentName cn = new ComponentName(appInfo.packageName.toLowerCase(), appInfo.name.toLowerCase());
            final String iconPack = overwrittenIcons.get(cn);

            if ("com.jalvelix.systemiconpack".equals(iconPack)) {
                return appInfo.loadIcon(contextRef.get().getPackageManager());
            }

            final Resources res = contextRef.get().getPackageManager().getResourcesForApplication(iconPack);

            String iconName = findIconName(contextRef.get(), iconPack,
                    new ComponentName(appInfo.packageName.toLowerCase(), appInfo.name.toLowerCase()));
            if (iconName != null) {
                final int id = res.getIdentifier(iconName, "drawable", iconPack);
                if (id != 0) {
                    return res.getDrawable(id);
                }
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Draws d into a bitmap, scales it by iconScale about the centre, cuts it with the mask, lays
     * it over a back image, then draws the front layer. For example, with size 48, a 96x96 icon
     * gives a 48x48 output.
     */
    public final Drawable renderIcon(Drawable d, final Context context, final int size) {
        final Resources res = context.getResources();
        final List<Drawable> back = backDrawables;
        final Drawable mask = maskDrawable;
        final Drawable upon = frontDrawable;
        final float scale = iconScale;

        Drawable mutableDrawable = d;
        final int sizeX = size;
        final int sizeY = size;
        Bitmap mutableBitmap;

        //Code for VectorDrawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Vector drawables are first rasterized at size by size, so the steps below work on a
            // bitmap.
            if (mutableDrawable instanceof VectorDrawable) {
                mutableBitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
                final Canvas vectorCanvas = new Canvas(mutableBitmap);
                VectorDrawable vector = (VectorDrawable) mutableDrawable.mutate();
                vector.setBounds(0, 0, sizeX, sizeY);
                vector.draw(vectorCanvas);
                mutableDrawable = new BitmapDrawable(res, mutableBitmap);
            }
        }

        // Saved and restored at the end, because drawing resets the bounds of the caller's
        // drawable.
        final Rect oldBounds = new Rect();
        oldBounds.set(mutableDrawable.getBounds());

        // d must have a positive intrinsic size, since createBitmap rejects a width or height of 0
        // or less.
        final int w = mutableDrawable.getIntrinsicWidth();
        final int h = mutableDrawable.getIntrinsicHeight();

        mutableBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas mutableCanvas = new Canvas(mutableBitmap);
        mutableDrawable.setBounds(0, 0, mutableCanvas.getWidth(), mutableCanvas.getHeight());
        mutableDrawable.draw(mutableCanvas);

        int resX = w;
        int resY = h;
        // If either side exceeds size, the output becomes size by size, using sizeX for both
        // sides. A 96x64 icon with size 48 gives 48x48, while a 40x40 icon stays 40x40.
        if (w > sizeX || h > sizeY) {
            mutableBitmap = Bitmap.createScaledBitmap(mutableBitmap, sizeX, sizeY, false);
            resX = resY = sizeX;
        }

        // Scale applies only when the pack has a layer. A value below 0.1, including the unset
        // default of 0, is drawn at 1.
        float scaleSize = scale;
        if ((back == null || back.size() == 0) && mask == null && upon == null
                || scale < 0.1f) {
            scaleSize = 1;
        }

        Bitmap out = Bitmap.createBitmap(resX, resY, Bitmap.Config.ARGB_8888);
        final Canvas outCanvas = new Canvas();
        outCanvas.setBitmap(out);

        mutableDrawable.setBounds(0, 0, resX, resY);

        outCanvas.save();
        // Pivots on the integer centre, so with resX 48 and scale 0.8 the icon covers about 4.8 to
        // 43.2.
        outCanvas.scale(scaleSize, scaleSize, resX / 2, resY / 2);
        mutableDrawable.draw(outCanvas);
        outCanvas.restore();

        if (mask != null) {
            mask.setBounds(mutableDrawable.getBounds());

            // The mask must be a BitmapDrawable for this cast. DST_OUT removes icon pixels where
            // the mask is opaque, and the xfermode stays set on the mask's paint afterwards.
            final BitmapDrawable bitmapMask = (BitmapDrawable) mask;
            bitmapMask.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            bitmapMask.draw(outCanvas);
        }

        if (back != null && back.size() != 0) {

            // Shuffles the shared backDrawables list in place to pick a random back image. The
            // masked icon is then drawn over that image on a fresh bitmap.
            Collections.shuffle(back);
            final Drawable b = back.get(0);

            final Bitmap maskedIcon = out;
            outCanvas.setBitmap(null);
            out = Bitmap.createBitmap(resX, resY, Bitmap.Config.ARGB_8888);
            outCanvas.setBitmap(out);
            b.setBounds(mutableDrawable.getBounds());
            b.draw(outCanvas);
            outCanvas.drawBitmap(maskedIcon, null, mutableDrawable.getBounds(), null);
        }

        // The front layer is drawn last, on top of everything.
        if (upon != null) {
            upon.setBounds(mutableDrawable.getBounds());
            upon.draw(outCanvas);
        }

        mutableDrawable.setBounds(oldBounds);

        return new BitmapDrawable(res, out);
    }

    /**
     * Scale alone does not count as a layer.
     */
    public final boolean hasCustomLayers() {
        return (maskDrawable != null || frontDrawable != null || (backDrawables != null && backDrawables.size() > 0));
    }

}
