package app.supervisor.callbacks;

import com.zhihu.matisse.filter.Filter;

/**
 * Holds three ints as given, with no check on their range or order.
 */
public class IntTriple extends Filter {
    public IntTriple(int first, int second, int third) {
        this.firstValue = first;
        this.secondValue = second;
        this.thirdValue = third;
    }

    public int firstValue;
    public int secondValue;
    public int thirdValue;
}
