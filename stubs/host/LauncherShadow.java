package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * 替身：桌面（launcher）一侧。Robolectric 的 updateAppWidget(ComponentName, RemoteViews) 什么都不做，
 * 这里把视图应用到该 provider 的每个已放置的小部件上；partiallyUpdateAppWidget 像系统一样合并到已保存的视图里。
 */
@Implements(AppWidgetManager.class)
public class LauncherShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        Map<Integer, Object> widgets = ReflectionHelpers.getField(this, "widgetInfos");
        for (int id : appWidgetIds) {
            // An unplaced id throws here; Android skips unknown ids.
            RemoteViews saved = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
            if (saved != null) {
                saved.mergeRemoteViews(views);
            }
            updateAppWidget(id, saved != null ? saved : views);
        }
    }
}
