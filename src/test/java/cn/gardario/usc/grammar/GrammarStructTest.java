/*
 * Loads grammar.mg, or an inline grammar, with GrammarStruct.read, adds slot values where needed,
 * and converts recognizer output. trans2Protocal takes a tagged word line, then a newline and a
 * score. trans2ProtocalNoTag takes plain text. The app-grammar results are parsed as JSON arrays
 * whose first object carries domain, semantic or confirm.
 */
package cn.gardario.usc.grammar;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recognized words to a protocol with the app's grammar.mg: the offline tagged line and the online plain text. */
@RunWith(RobolectricTestRunner.class)
public class GrammarStructTest {

	@Test
	public void recognizedWordsBecomeTheProtocol_scoresBelowMinusEightDoNot() throws Exception {
		GrammarStruct grammar = new GrammarStruct();
		grammar.read(RuntimeEnvironment.getApplication().getAssets().open("grammar.mg"));
		grammar.addAutoValues("Contact", Arrays.asList("张三"));
		// as RecognizerTalk compiles it for the offline engine
		grammar.toDataString();

		String words = "<s> <call_> 打 电 话 给 <_Contact_> 张三 </_Contact_> </call_> </s>";
		// A score of exactly -8.0 still converts, while -8.5 gives an empty string. The cutoff
		// therefore lies between the two.
		JSONObject call = new JSONArray(grammar.trans2Protocal(words + "\n-8.0")).getJSONObject(0);
		assertEquals("CALL", call.getString("domain"));
		assertEquals("张三", call.getJSONObject("semantic").getJSONObject("intent").getString("name"));
		assertEquals("", grammar.trans2Protocal(words + "\n-8.5"));

		// a custom value maps to its key, offline and online
		String confirm = "<s> <confirm_> <_Confirm_> 好的 </_Confirm_> </confirm_> </s>\n0.0";
		assertEquals("ok", new JSONArray(grammar.trans2Protocal(confirm)).getJSONObject(0).getString("confirm"));
		assertEquals("ok", new JSONArray(grammar.trans2ProtocalNoTag("好的")).getJSONObject(0).getString("confirm"));
	}

	@Test
	public void slotWordsAreTakenAsPlainText() throws Exception {
		GrammarStruct grammar = new GrammarStruct();
		grammar.read(RuntimeEnvironment.getApplication().getAssets().open("grammar.mg"));
		// Names holding characters such as ) and $ must come back unchanged as intent.name.
		grammar.addAutoValues("Contact", Arrays.asList("小王:)", "Ke$ha"));
		grammar.toDataString();
		for (String name : Arrays.asList("小王:)", "Ke$ha")) {
			String words = "<s> <call_> 打 电 话 给 <_Contact_> " + name + " </_Contact_> </call_> </s>\n0.0";
			JSONObject call = new JSONArray(grammar.trans2Protocal(words)).getJSONObject(0);
			assertEquals(name, call.getJSONObject("semantic").getJSONObject("intent").getString("name"));
		}
	}

	@Test
	public void aWordOfALaterRowMapsToTheFirstEntryOfItsOwnRow() throws Exception {
		GrammarStruct grammar = new GrammarStruct();
		// Single quotes are swapped for double quotes to make valid JSON. City has two rows, and
		// 上海市 from the second row must give that row's first entry, 上海, not 北京.
		grammar.read(new ByteArrayInputStream(("{'main':[{'name':'command','data':['<City>']}],"
				+ "'param':[{'name':'city','protocal':'{0}','action':[],'params':['City'],"
				+ "'City':[['北京','北京市'],['上海','上海市']]}]}").replace('\'', '"').getBytes("UTF-8")));
		assertEquals("上海", grammar.trans2ProtocalNoTag("上海市"));
	}
}
