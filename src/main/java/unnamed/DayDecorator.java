/*
 * Implementations receive the bound DayView and change its look in place; they return nothing.
 */
package unnamed;

import com.telnorio.calendarview.widget.DayView;

/**
 * 日历的日期格修饰：绑定日期后由 DayView.notifyListeners 依次调用，可改日期格的样式。
 */
public interface DayDecorator {
    void decorate(DayView dayView);
}
