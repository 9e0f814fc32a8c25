package com.wellato.logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellato.logger.LogPersisters.FileLogPersister;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FileLogPersisterTest {
    @After
    public void reset() {
        FileLogPersister.updateConfig(null, null);
    }

    // J48: statements go as formatted lines (time in UTC with milliseconds, level, message) into
    // the files under KonyLogger; a file ends at the size limit, and only the count of files
    // stays: 12 lines of about 50 characters in files of 200 and 3 files keep the last 8 in two files.
    @Test
    public void writesFormattedLinesAndRotatesAtTheLimits() throws Exception {
        LoggerGlobals.setAppContext(RuntimeEnvironment.getApplication());
        FileLogPersister.updateConfig(new FilePersistorConfig(3, 200), null);
        FileLogPersister persister = new FileLogPersister();
        File folder = new File(persister.getLogsDumpLocation());
        assertEquals(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "KonyLogger"), folder);

        List<LogStatement> statements = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        SimpleDateFormat time = new SimpleDateFormat("dd-MM-yyyy HH.mm.ss.SSS", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 1; i <= 12; i++) {
            LogStatement statement = new LogStatement(i % 4 == 0 ? "ERROR" : "INFO", "statement number " + i);
            statements.add(statement);
            lines.add(time.format(new Date(statement.getTime())) + " [" + statement.getLogLevel() + "] " + statement.getMessage());
        }
        persister.formatAndPersist(statements);

        String[] files = folder.list();
        Arrays.sort(files);
        assertArrayEquals(new String[]{"KonyLog_1.log", "KonyLog_2.log"}, files);
        assertEquals(lines.subList(8, 12), Files.readAllLines(new File(folder, "KonyLog_1.log").toPath()));
        assertEquals(lines.subList(4, 8), Files.readAllLines(new File(folder, "KonyLog_2.log").toPath()));
    }

    // A persister made before the app's context was set writes the first batch that comes once it is.
    @Test
    public void aPersisterMadeBeforeTheContextWritesOnceItIsSet() throws Exception {
        Field context = LoggerGlobals.class.getDeclaredField("AppContext");
        context.setAccessible(true);
        context.set(null, null);
        FileLogPersister persister = new FileLogPersister();
        LoggerGlobals.setAppContext(RuntimeEnvironment.getApplication());
        persister.formatAndPersist(List.of(new LogStatement("INFO", "first batch")));
        List<String> lines = Files.readAllLines(new File(persister.getLogsDumpLocation(), "KonyLog_0.log").toPath());
        assertTrue(lines.get(lines.size() - 1).endsWith(" [INFO] first batch"));
    }
}
