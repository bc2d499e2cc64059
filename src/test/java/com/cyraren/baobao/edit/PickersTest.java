/*
 * Exercises the customer form's pickers: the sex screen, the address screen with its province,
 * city and area wheels, the camera photo and the birthday date dialog. Each result is checked on
 * the form and, after saving, in what the server stores. Pickers that are activities are started
 * from the form's last started intent (next), and their result is handed back with back, imitating
 * Android's result delivery. Wheels shown in popups are driven by tapping one child until the
 * wanted name shows. Setup and the server-reading helpers come from ManualAddTest.
 */
package com.cyraren.baobao.edit;

import static com.cyraren.baobao.edit.ManualAddTest.choose;
import static com.cyraren.baobao.edit.ManualAddTest.popupView;
import static com.cyraren.baobao.edit.ManualAddTest.text;
import static com.cyraren.baobao.edit.ManualAddTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.cyraren.baobao.AppTestBase;
import com.cyraren.baobao.R;
import com.cyraren.baobao.TestSupport;
import com.cyraren.baobao.personcontact.activity.add.ChooseAddressActivity;
import com.cyraren.baobao.personcontact.activity.add.ChooseSexActivity;
import com.cyraren.baobao.personcontact.activity.add.ManualAddActivity;
import com.cyraren.baobao.personcontact.model.AddressData;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sex, address, birthday and photo pickers of the customer form. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest extends AppTestBase {
	@Before
	public void fresh() {
		// Same reset as ManualAddTest; it works on a new instance because it touches only static
		// state.
		new ManualAddTest().fresh();
	}

	/**
	 * Wheels live in the latest popup, so this must be called while the address popup is the
	 * newest one.
	 */
	static NumberPicker picker(int id) {
		return (NumberPicker) ManualAddTest.popup().getContentView().findViewById(id);
	}

	/**
	 * Indexes the displayed names by getValue, which matches the shown entry when the picker's
	 * minimum is 0.
	 */
	static String shown(int id) {
		return picker(id).getDisplayedValues()[picker(id).getValue()];
	}

	/** Taps the picker's up button until the name shows. */
	static void pick(int id, String name) {
		// At most as many taps as there are names, so a name missing from the list ends the loop
		// and fails the assert instead of looping forever; the picker is looked up again on every
		// pass.
		for (int i = 0; i < picker(id).getDisplayedValues().length && !name.equals(shown(id)); i++) {
			picker(id).getChildAt(0).performClick();
		}
		assertEquals(name, shown(id));
	}

	/** Starts the screen that `from` started last, as Android would, and returns it. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// setup() runs the lifecycle through resume, so the picker's views are ready to click.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Hands the picker's result back to the form. */
	static void back(ManualAddActivity add, Activity picker) {
		// The picker's own intent serves as the request, so the form handles it as the answer to
		// the start it made; code and data are whatever the picker set before finishing.
		shadowOf(add).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/**
	 * The street is fixed so the result's toString can be checked whole.
	 */
	static AddressData address(String province, String city, String area) {
		AddressData a = new AddressData();
		a.province = province;
		a.city = city;
		a.area = area;
		a.address = "建国路1号";
		return a;
	}

	/**
	 * Fills sex, company address and photo through their pickers, then saves and checks how each
	 * value reaches the server.
	 */
	@Test
	public void pickersFillTheForm() throws Exception {
		TestSupport.login("u-pick");
		ManualAddActivity add = Robolectric.buildActivity(ManualAddActivity.class).setup().get();
		add.findViewById(R.id.tv_sex).performClick();
		ChooseSexActivity sex = next(add, ChooseSexActivity.class);
		sex.findViewById(R.id.layout_sex_nv).performClick();
		back(add, sex);
		// Choosing female on the sex screen shows 女 on the form.
		assertEquals("女", text(add, R.id.tv_sex));
		add.findViewById(R.id.tv_sex).performClick();
		sex = next(add, ChooseSexActivity.class);
		// Reopening the sex screen marks the current choice and hides the other tick.
		assertEquals(View.VISIBLE, sex.findViewById(R.id.iv_selected_nv).getVisibility());
		assertEquals(View.INVISIBLE, sex.findViewById(R.id.iv_selected_nan).getVisibility());

		add.findViewById(R.id.tv_company_address).performClick();
		ChooseAddressActivity where = next(add, ChooseAddressActivity.class);
		View ok = where.findViewById(R.id.view_right_text);
		type(where, R.id.et_address, "体育西路1号");
		// A street alone does not enable OK; an area must be picked too.
		assertFalse(ok.isEnabled());
		where.findViewById(R.id.tv_area).performClick();
		// Province first, since the city and area wheels follow the province chosen.
		pick(R.id.picker_province, "广东省");
		pick(R.id.picker_city, "广州市");
		pick(R.id.picker_area, "天河区");
		popupView(R.id.tv_ok).performClick();
		// The three wheel names are joined with spaces in the area field.
		assertEquals("广东省 广州市 天河区", text(where, R.id.tv_area));
		assertTrue(ok.isEnabled());
		ok.performClick();
		back(add, where);
		assertEquals("广东省 广州市 天河区 体育西路1号", text(add, R.id.tv_company_address));

		add.findViewById(R.id.iv_icon_view).performClick();
		// Row 0 of the photo menu starts the camera with the image-capture action.
		choose(0);
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries a 4×3 bitmap in the data extra; the form saves it to a file,
		// keeps that file's path as the icon's tag and shows the bitmap.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
		assertTrue(new File((String) add.mIv_icon.getTag()).isFile());
		assertEquals(4, ((BitmapDrawable) add.mIv_icon.getDrawable()).getBitmap().getWidth());

		type(add, R.id.et_name, "赵六");
		type(add, R.id.et_phone, "13512340017");
		add.findViewById(R.id.view_right_text).performClick();
		TestSupport.waitFor(() -> add.isFinishing());
		JSONObject c = ManualAddTest.serverCustomers().getJSONObject(0);
		// Female is stored on the server as F.
		assertEquals("F", c.getString("sex"));
		// The company address goes to the server as an object with its own four fields, not as the
		// joined display text.
		assertEquals("{\"province\":\"广东省\",\"city\":\"广州市\",\"area\":\"天河区\",\"address\":\"体育西路1号\"}",
				c.getJSONObject("companyAddress").toString());
		// A camera photo is served as JPEG, unlike the picked file in ManualAddTest, which kept
		// its PNG type.
		ManualAddTest.photo(c.getString("headImgUrl"), "image/jpeg");
	}

	@Test
	public void birthdayOpensOnTheShownDateAndRefusesTheFuture() {
		ManualAddActivity add = Robolectric.buildActivity(ManualAddActivity.class).setup().get();
		// Sets the text directly; the dialog parses it when it opens.
		add.mTv_birthday.setText("1980-05-06");
		add.mTv_birthday.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.getDatePicker();
		assertEquals(1980, picker.getYear());
		// DatePicker months are zero-based, so May reads 4.
		assertEquals(4, picker.getMonth());
		assertEquals(6, picker.getDayOfMonth());

		Calendar day = Calendar.getInstance();
		// Tomorrow, which must be refused.
		day.add(Calendar.DAY_OF_MONTH, 1);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> "生日不能大于当天".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the dialog stays open and the form keeps its old date.
		assertTrue(dialog.isShowing());
		assertEquals("1980-05-06", add.mTv_birthday.getText().toString());

		// Back to today, which is accepted and closes the dialog.
		day.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !dialog.isShowing());
		// %tF formats the Calendar as year-month-day with dashes, the same form the field uses.
		assertEquals(String.format(Locale.US, "%tF", day), add.mTv_birthday.getText().toString());
	}

	@Test
	public void areaPickerLooksUpTheAreaData() {
		// a province's address is preselected by name
		Intent intent = new Intent().putExtra("addressData", address("广东省", "广州市", "天河区"));
		// The stored address is passed in the addressData extra, as the form does when it opens
		// this screen.
		ChooseAddressActivity where = Robolectric.buildActivity(ChooseAddressActivity.class, intent).setup().get();
		where.findViewById(R.id.tv_area).performClick();
		// Each wheel opens on the stored name rather than on its first entry.
		assertEquals("广东省 广州市 天河区", shown(R.id.picker_province) + " " + shown(R.id.picker_city) + " " + shown(R.id.picker_area));

		// a municipality is kept as ("", city, district): 北京市 → 市辖区 → 朝阳区
		intent.putExtra("addressData", address("", "北京市", "朝阳区"));
		where = Robolectric.buildActivity(ChooseAddressActivity.class, intent).setup().get();
		// An empty province leaves a leading space in the joined text.
		assertEquals(" 北京市 朝阳区", text(where, R.id.tv_area));
		where.findViewById(R.id.tv_area).performClick();
		// The stored city is looked up on the province wheel, so a municipality reopens on itself
		// rather than on the first province.
		assertEquals("北京市 市辖区 朝阳区", shown(R.id.picker_province) + " " + shown(R.id.picker_city) + " " + shown(R.id.picker_area));
		// Switching to another municipality; its middle wheel here is 县 rather than 市辖区.
		pick(R.id.picker_province, "重庆市");
		pick(R.id.picker_city, "县");
		pick(R.id.picker_area, "城口县");
		popupView(R.id.tv_ok).performClick();
		where.findViewById(R.id.view_right_text).performClick();
		// The screen returns its choice as an AddressData in the result intent.
		AddressData picked = (AddressData) shadowOf(where).getResultIntent().getSerializableExtra("addressData");
		// Like the stored form, the result keeps an empty province and drops the middle wheel, so
		// toString gives city, area and street.
		assertEquals("重庆市 城口县 建国路1号", picked.toString());
		assertEquals("", picked.province);
	}
}
