package kr.lanvolix.Dokoiku;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 001's detail HTML escapes what it shows (002's Information does not: its module leaves this out). */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    @Test
    public void detailHtmlEscapesTheTitle() {
        Information info = new Information();
        info.set_link("https://a.example/?x=1&y=2");
        info.set_title("<b>\"A&B\" 'cafe'</b>");

        assertEquals("<TR><br><TD><a href=\"https://a.example/?x=1&amp;y=2\">"
                + "&lt;b&gt;&quot;A&amp;B&quot; &#39;cafe&#39;&lt;/b&gt;</a></TD><br><TD></TD></TR>"
                + "<TR><br><TD></TD></TR><TR><br><TD></TD></TR>", info.toString());
    }
}
