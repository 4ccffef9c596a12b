package common.util;

import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import bolts.Task;

public final class Utils {

    private Utils() {
    }

    // Blocks until the task ends; its error comes back as a ParseException
    public static <T> T wait(Task<T> task) throws ParseException {
        try {
            task.waitForCompletion();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ParseException(e);
        }
        if (task.isFaulted()) {
            Exception error = task.getError();
            if (error instanceof ParseException) {
                throw (ParseException) error;
            }
            throw new ParseException(error);
        }
        if (task.isCancelled()) {
            throw new ParseException(new CancellationException());
        }
        return task.getResult();
    }

    // Today as dd-MM-yyyy
    public static String currentDate() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
    }
}
