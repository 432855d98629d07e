/*
 * STAND-IN, not Oracle's driver: the Oracle database can't be had here, so this class takes the
 * thin URL jdbc:oracle:thin:@host:port:SID and hands on to an H2 file database named after the
 * SID, in Oracle mode, under the folder of the system property stub.h2.dir (default target/h2db).
 * AUTO_SERVER lets a second process (e.g. H2's RunScript) use the same database while the program
 * runs. As in Oracle, each user works in the schema of its own name; on first use the schema file
 * sql/report_schema.sql of the classpath is applied there.
 */
package oracle.jdbc.driver;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The H2 URL of the database that stands for the given SID. */
    public static String h2Url(String sid) {
        String dir = System.getProperty("stub.h2.dir", "target/h2db");
        return "jdbc:h2:file:" + Paths.get(dir, sid).toAbsolutePath()
                + ";MODE=Oracle;AUTO_SERVER=TRUE;DB_CLOSE_DELAY=-1";
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String sid = url.substring(url.lastIndexOf(':') + 1);
        Connection conn = new org.h2.Driver().connect(h2Url(sid), info);
        String schema = info.getProperty("user").toUpperCase();
        synchronized (OracleDriver.class) {
            try (Statement st = conn.createStatement()) {
                st.execute("CREATE SCHEMA IF NOT EXISTS \"" + schema + "\"");
                st.execute("SET SCHEMA \"" + schema + "\"");
                try (ResultSet rs = conn.getMetaData().getTables(null, schema, "FS_REPORT_ROW", null)) {
                    if (!rs.next()) {
                        st.execute("RUNSCRIPT FROM 'classpath:/sql/report_schema.sql'");
                    }
                }
            }
        }
        return conn;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
