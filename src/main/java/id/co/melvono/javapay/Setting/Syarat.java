/*
 * Shows a fixed terms-and-conditions page without any network request. The nineteen TextViews of
 * activity_ketentuan are bound, and one Indonesian string per view is built in five numbered
 * sections. Each string passes through Html.fromHtml so inline tags such as <b> render as bold.
 * Unlike Syarats, nothing is fetched and no progress dialog is shown.
 */
package id.co.melvono.javapay.Setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import id.co.melvono.javapay.R;

public class Syarat extends Activity {

	/**
	 * Names follow section_item: tvTwo_three is the third item of section two and is bound to
	 * R.id.tv_twothree.
	 */
	private TextView tvOne_one, tvOne_two, tvTwo_one, tvTwo_two, tvTwo_three,
			tvTwo_four, tvTwo_five, tvThree_one, tvThree_two, tvThree_three,
			tvThree_four, tvThree_five, tvFour_one, tvFour_two, tvFour_three,
			tvFive_one, tvFive_two, tvFive_three, tvFive_four;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ketentuan);

		tvOne_one = (TextView) findViewById(R.id.tv_oneone);
		tvOne_two = (TextView) findViewById(R.id.tv_onetwo);
		tvTwo_one = (TextView) findViewById(R.id.tv_twoone);
		tvTwo_two = (TextView) findViewById(R.id.tv_twotwo);
		tvTwo_three = (TextView) findViewById(R.id.tv_twothree);
		tvTwo_four = (TextView) findViewById(R.id.tv_twofour);
		tvTwo_five = (TextView) findViewById(R.id.tv_twofive);
		tvThree_one = (TextView) findViewById(R.id.tv_threeone);
		tvThree_two = (TextView) findViewById(R.id.tv_threetwo);
		tvThree_three = (TextView) findViewById(R.id.tv_threethree);
		tvThree_four = (TextView) findViewById(R.id.tv_threefour);
		tvThree_five = (TextView) findViewById(R.id.tv_threefive);
		tvFour_one = (TextView) findViewById(R.id.tv_fourone);
		tvFour_two = (TextView) findViewById(R.id.tv_fourtwo);
		tvFour_three = (TextView) findViewById(R.id.tv_fourthree);
		tvFive_one = (TextView) findViewById(R.id.tv_fiveone);
		tvFive_two = (TextView) findViewById(R.id.tv_fivetwo);
		tvFive_three = (TextView) findViewById(R.id.tv_fivethree);
		tvFive_four = (TextView) findViewById(R.id.tv_fivefour);

		// Section one covers the official download source. The link is wrapped in <b> so it
		// appears bold after Html.fromHtml.
		String one_one = "Link download resmi aplikasi JPmobile adalah <b>www.downloads.example/android</b>";
		String one_two = "Kami tidak bertanggung jawab jika member menggunakan aplikasi yg didownload atau didapat selain dari link <b>www.downloads.example/android</b>";

		// Section two covers transaction rules: wrong numbers, the active-period requirement,
		// complaint time limits, pending complaints and price changes.
		String two_one = "Kami tidak bertanggung jawab dan tidak dapat dilakukan pengembalian saldo jika member salah melakukan pengisian nomor,";
		String two_two = "Untuk pengisian Pulsa Murah, nomor tujuan harus dalam masa aktif,";
		String two_three = "Komplain maksimal H+5 setelah transaksi,";
		String two_four = "Komplain transaksi pending akan diproses maksimal 3 x 24 jam, sesuai dengan follow up dari Provider,";
		String two_five = "Harga dapat berubah sewaktu-waktu tanpa adanya pemberitahuan.";

		// Section three covers deposits: booking a ticket first, transferring the exact amount
		// shown, automatic posting and handling of mistaken transfers.
		String three_one = "Lakukan pemesanan tiket terlebih dahulu untuk melakukan deposit,";
		String three_two = "Pastikan lakukan transfer sesuai jumlah yang tertera saat pemesanan tiket,";
		String three_three = "Transfer dilakukan ke rekening atas nama BUDI SANTOSO,";
		String three_four = "Deposit akan diinput secara otomatis maksimal 15 menit,";
		String three_five = "Lakukan komplain jika salah transfer dan akan diproses maksimal 1 x 24 jam.";

		// Section four covers balance transfers between upline and downline, a minimum transfer
		// amount and same-day withdrawal of a mistaken transfer.
		String four_one = "Transfer saldo dapat dilakukan dari Upline ke Downline atau sebaliknya,";
		String four_two = "Minimal saldo yang dapat ditransfer adalah Rp 10.000,";
		String four_three = "Tarik saldo dapat dilakukan jika salah melakukan transfer, hanya bisa di hari yg sama dan nominal yg sama.";

		// Section five covers account security: keeping the main phone number and PIN private and
		// replacing a lost or damaged SIM card.
		String five_one = "Jangan memberikan informasi nomor HP utama, id ym/gtlak dan pin anda kepada siapapun,";
		String five_two = "Harap dijaga dan disimpan baik2 nomor HP utama dan PIN anda,";
		String five_three = "Jika SIM CARD Nomor HP utama hilang atau rusak, silahkan lakukan pergantian SIM CARD baru dari Operator Service Center,";
		String five_four = "Kami tidak bertanggung jawab atas kehilangan kartu, lupa pin yg disebabkan kelalaian member.";

		// Each view receives the string with the same section and item number. Strings without
		// tags look the same after Html.fromHtml.
		tvOne_one.setText(Html.fromHtml(one_one));
		tvOne_two.setText(Html.fromHtml(one_two));
		tvTwo_one.setText(Html.fromHtml(two_one));
		tvTwo_two.setText(Html.fromHtml(two_two));
		tvTwo_three.setText(Html.fromHtml(two_three));
		tvTwo_four.setText(Html.fromHtml(two_four));
		tvTwo_five.setText(Html.fromHtml(two_five));
		tvThree_one.setText(Html.fromHtml(three_one));
		tvThree_two.setText(Html.fromHtml(three_two));
		tvThree_three.setText(Html.fromHtml(three_three));
		tvThree_four.setText(Html.fromHtml(three_four));
		tvThree_five.setText(Html.fromHtml(three_five));
		tvFour_one.setText(Html.fromHtml(four_one));
		tvFour_two.setText(Html.fromHtml(four_two));
		tvFour_three.setText(Html.fromHtml(four_three));
		tvFive_one.setText(Html.fromHtml(five_one));
		tvFive_two.setText(Html.fromHtml(five_two));
		tvFive_three.setText(Html.fromHtml(five_three));
		tvFive_four.setText(Html.fromHtml(five_four));
	}
}
