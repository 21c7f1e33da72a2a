/*
 * Works out from the stored birthday and gender which of four subsidised cancer screenings the
 * user may take. onCreateView reads both values from MyData, turns the birthday into an age with
 * age, and pairs each Screening with the result of qualifies. ScreeningAdapter then lists them in
 * the same order, with one tick or cross icon each. A birthday that does not parse stops at a
 * message and shows no list.
 */
package com.dorvavan.tzuchimedicalapp.screen.information

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.utils.MyData
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeParseException

/**
 * The four national cancer screenings, each shown as qualified or not for the signed-in user's
 * stored "Birthday" (yyyy-MM-dd) and "Gender" ("M"/"F").
 */
class Qualification : Fragment() {

    companion object {
        /**
         * Inside the companion, javaClass is the companion's own class, so the tag ends in
         * Companion.
         */
        private val myTag = javaClass.canonicalName

        /**
         * The national programme's rules: sex ("F"/"M", null for both) and ages in full years,
         * both ends included. Breast screening at 40-44 also needs a family history, and oral
         * screening needs smoking or betel-nut chewing: the app knows neither.
         */
        val screenings = listOf(
            Screening("子宮頸癌篩檢", "30 歲以上女性", "F", 30, Int.MAX_VALUE),
            Screening("乳癌篩檢", "45 至 69 歲女性", "F", 45, 69),
            Screening("大腸癌篩檢", "50 至 74 歲民眾", null, 50, 74),
            Screening("口腔癌篩檢", "30 歲以上吸菸或嚼檳榔者", null, 30, Int.MAX_VALUE)
        )

        /** Age in full years on that day; null when the birthday is not yyyy-MM-dd. */
        fun age(birthday: String, today: LocalDate): Int? =
            try {
                // Period.between counts only full years: a birthday one day short of its 45th
                // anniversary gives 44.
                Period.between(LocalDate.parse(birthday), today).years
            } catch (e: DateTimeParseException) {
                // An empty stored birthday also fails to parse and ends up here.
                null
            }

        /**
         * A null sex matches any gender, even an empty one, while an F-only screening fails for ""
         * or "M". A 45-year-old woman passes breast screening (45..69), and a 44-year-old does
         * not.
         */
        fun qualifies(screening: Screening, age: Int, gender: String): Boolean =
            (screening.sex == null || screening.sex == gender) && age in screening.minAge..screening.maxAge
    }

    /**
     * Both age bounds are inclusive in qualifies, and a maxAge of Int.MAX_VALUE leaves the range
     * open above.
     */
    class Screening(val name: String, val who: String, val sex: String?, val minAge: Int, val maxAge: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(myTag, "onCreateView...")
        MainActivity.setActionBar(requireActivity(), "四癌篩檢資格", true)

        val view = inflater.inflate(R.layout.info_cancer_screening, container, false)
        val myData = MyData(requireActivity())
        /**
         * Gender defaults to "", which fails every sex-specific screening.
         */
        val gender = myData.getString("Gender", "")
        val age = age(myData.getString("Birthday", ""), LocalDate.now())
        val text = view.findViewById<TextView>(R.id.info_cancer_screening_text)
        /**
         * Without an age no screening can be judged, so only the message is shown.
         */
        if (age == null) {
            text.text = "查無您的出生日期，請重新登入後再查詢。"
            return view
        }
        val sexText = when (gender) {
            "F" -> "女性"
            "M" -> "男性"
            else -> "性別未提供"
        }
        text.text = "依您的年齡（$age 歲）及性別（$sexText），國民健康署補助的癌症篩檢資格如下。" +
                "口腔癌篩檢僅限吸菸或嚼檳榔者。"
        /**
         * Oral screening is judged by age alone, since no smoking data is kept; the text above
         * says so.
         */
        view.findViewById<RecyclerView>(R.id.info_cancer_screening_list).adapter =
            ScreeningAdapter(screenings.map { it to qualifies(it, age, gender) })
        return view
    }

    class ScreeningAdapter(private val dataList: List<Pair<Screening, Boolean>>) :
        RecyclerView.Adapter<ScreeningAdapter.ViewHolder>() {

        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

        override fun getItemCount() = dataList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.info_cancer_screening_item, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val (screening, qualified) = dataList[position]
            holder.item.findViewById<TextView>(R.id.textView).text = "${screening.name}\n${screening.who}"
            // Exactly one of the two icons is visible in each row.
            holder.item.findViewById<ImageView>(R.id.info_cancer_screening_qualify).visibility =
                if (qualified) View.VISIBLE else View.GONE
            holder.item.findViewById<ImageView>(R.id.info_cancer_screening_unqualified).visibility =
                if (qualified) View.GONE else View.VISIBLE
        }
    }
}
