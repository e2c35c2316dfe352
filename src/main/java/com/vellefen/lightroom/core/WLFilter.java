/*
 * Describes an image filter as an ordered list of serializable processing units and turns them
 * into live GPUImage filters when needed. Each unit names a filter class, a map from setter name
 * to argument, and up to two texture paths. The static builders load that class by reflection,
 * instantiate it, call init, apply the setters and attach textures. The Context field is
 * transient, so a deserialized instance carries a null Context.
 */
package com.vellefen.lightroom.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vellefen.lightroom.core.util.ClassUtil;
import com.vellefen.lightroom.service.WLPresetFilterStore;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class WLFilter implements Serializable {

    public static final long serialVersionUID = 8953832831202944607L;

    public String mImageUri;

    public String mFilterName;

    private transient Context context;

    /**
     * Ordered processing steps; the built filters keep this order, except that a dissolve-blend
     * filter is moved to the front.
     */
    private List<WLProcessUnit> mProcessUnits = new ArrayList<WLProcessUnit>();

    /**
     * 利用单个滤镜对象反射构建滤镜组
     *
     * @param units
     * @return
     */
    public static List<GPUImageFilter> getFilterGroupByUnits(Collection<WLProcessUnit> units, Context context) {
        // Holds the dissolve-blend filter if one is built. If several units produce one, only the
        // last is kept and the earlier ones are dropped.
        WLUImageDissolveBlendFilter blendFilter = null;
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        for (WLProcessUnit unit : units) {
            try {
                // The unit's filter name must be a fully qualified class name with a no-argument
                // constructor. Because the catches sit inside the loop, a failure skips only this
                // unit.
                Class<?> clazz = Class.forName(unit.getFilterName());
                GPUImageFilter filter = (GPUImageFilter) clazz.newInstance();
                //不在GPUImageFilterGroup机制中初始化,需要手动init
                filter.init();

                //先赋值各种参数，再判断，是否有额外需要的参数，那样再处理
                Map<String, Object> map = unit.getFilterMap();
                if (map != null) {
                    for (Iterator<String> iter = map.keySet().iterator(); iter.hasNext(); ) {
                        String key = iter.next();
                        // Each map key is used as a method name declared directly on the filter
                        // class, since getDeclaredMethod ignores inherited methods. The parameter
                        // type is derived from the value by ClassUtil.getUsefulClass.
                        Method m1 = clazz.getDeclaredMethod(key, ClassUtil.getUsefulClass(map.get(key)));
                        m1.invoke(filter, map.get(key));
                    }
                }
                // A texture is attached only when the filter type accepts it; a path given to an
                // incompatible filter is ignored.
                if (unit.getTexturePath1() != null && filter instanceof GPUImageTwoInputFilter) {
                    Bitmap texture1 = getBitmapByPath(unit.getTexturePath1(), context);
                    ((GPUImageTwoInputFilter) filter).setBitmap(texture1);
                }
                if (unit.getTexturePath2() != null && filter instanceof WLGPUImageThreeInputFilter) {
                    Bitmap texture2 = getBitmapByPath(unit.getTexturePath2(), context);
                    ((WLGPUImageThreeInputFilter) filter).setBitmap3(texture2);
                }
                // The blend filter is held back from the list here and inserted at index 0 after
                // the loop, so it runs first in the group.
                if (filter instanceof WLUImageDissolveBlendFilter) {
                    blendFilter = (WLUImageDissolveBlendFilter) filter;
                    continue;
                }
                filters.add(filter);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        if (blendFilter != null)
            filters.add(0, blendFilter);
        return filters;
    }

    /**
     * 单个单元转换为滤镜
     *
     * @param unit
     * @return
     */
    public static GPUImageFilter getFilterByUnit(WLProcessUnit unit, Context context) {
        // Follows the same steps as getFilterGroupByUnits for a single unit, but gives the blend
        // filter no special placement. It returns null if the class cannot be loaded or
        // instantiated. It returns a partly configured filter if a later setter lookup or call
        // fails.
        GPUImageFilter filter = null;
        try {
            Class<?> clazz = Class.forName(unit.getFilterName());
            filter = (GPUImageFilter) clazz.newInstance();
            filter.init();

            Map<String, Object> filterMap = unit.getFilterMap();
            if (filterMap != null) {
                for (Iterator<String> iter = filterMap.keySet().iterator(); iter.hasNext(); ) {
                    String key = iter.next();
                    Method m1 = clazz.getDeclaredMethod(key, ClassUtil.getUsefulClass(filterMap.get(key)));
                    m1.invoke(filter, filterMap.get(key));
                }
            }
            if (unit.getTexturePath1() != null && filter instanceof GPUImageTwoInputFilter) {
                Bitmap texture1 = getBitmapByPath(unit.getTexturePath1(), context);
                ((GPUImageTwoInputFilter) filter).setBitmap(texture1);
            }
            if (unit.getTexturePath2() != null && filter instanceof WLGPUImageThreeInputFilter) {
                Bitmap texture2 = getBitmapByPath(unit.getTexturePath2(), context);
                ((WLGPUImageThreeInputFilter) filter).setBitmap3(texture2);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * The context is used by GPUImage and for loading preset textures; it is not serialized.
     */
    public WLFilter(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new group, which repeats the reflection and reloads every texture.
     */
    public GPUImageFilterGroup getFilterGroup() {
        return new
                GPUImageFilterGroup(getFilterGroupByUnits(getProcessUnits(), context));
    }


    /**
     * Paths starting with light_room_filters are resolved through WLPresetFilterStore using the
     * Context. Any other path is decoded as a file, for which BitmapFactory returns null if
     * decoding fails. A null path throws NullPointerException, which both callers avoid by
     * checking the path first.
     */
    public static Bitmap getBitmapByPath(String path, Context context) {
        if (path.startsWith("light_room_filters"))
            return WLPresetFilterStore.getBitmapWithPath(path, context);
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 图像处理 异步方法
     *
     * @param original 已处理过的图像
     * @param listener 处理结果回调
     */
    public void bitMapByProcessedBitmap(Bitmap original, GPUImage.ResponseListener<Bitmap> listener) {
        GPUImage gpuImage = new GPUImage(context);
        List<GPUImageFilter> filterList = getFilterGroupByUnits(mProcessUnits, context);

        // Runs the filters built from the current units over the bitmap and delivers the result
        // through the listener.
        GPUImage.getBitmapForMultipleFilters(original, filterList, listener);
    }

    /**
     * The list is stored by reference, so later changes made by the caller affect every filter
     * built afterwards.
     */
    public void setProcessUnits(List<WLProcessUnit> mProcessUnits) {
        this.mProcessUnits = mProcessUnits;
    }

    public List<WLProcessUnit> getProcessUnits() {
        return mProcessUnits;
    }

    public String getKey() {
        return ".....";
    }
}
