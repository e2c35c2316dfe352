/*
 * Stand-in for the GPUImage fork (see GPUImageFilter): filters applied one after another.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    protected List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters == null ? new ArrayList<GPUImageFilter>() : filters;
    }

    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }
}
