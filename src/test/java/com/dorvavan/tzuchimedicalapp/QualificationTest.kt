/*
 * Unit-tests Qualification's age calculation and cancer-screening rules against a fixed today,
 * without Android. Each case uses a birthday one day before or on a boundary birthday, so the age
 * lands just below or just at a threshold. qualified computes the age with Qualification.age,
 * filters Qualification.screenings with qualifies, and keeps the first two characters of each name
 * to keep the expected lists short.
 */
package com.dorvavan.tzuchimedicalapp

import com.dorvavan.tzuchimedicalapp.screen.information.Qualification
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

/** The national cancer-screening rules at the edges of their ages, for each sex. */
class QualificationTest {
    /**
     * Fixed, so that every birthday below falls exactly on one side of a threshold.
     */
    private val today: LocalDate = LocalDate.of(2026, 12, 15)

    /** The screenings (by name) a person of that birthday and gender qualifies for today. */
    private fun qualified(birthday: String, gender: String): List<String> {
        // The !! assumes age returns a value for these well-formed birthdays.
        val age = Qualification.age(birthday, today)!!
        // The first two characters are enough to tell the screenings apart; the order follows
        // Qualification.screenings.
        return Qualification.screenings.filter { Qualification.qualifies(it, age, gender) }.map { it.name.take(2) }
    }

    @Test
    fun eachRuleHoldsFromItsFirstBirthdayToItsLastYear() {
        // 29 until the day before the 30th birthday
        assertEquals(listOf<String>(), qualified("1996-12-16", "F"))
        // On the birthday itself the age reaches 30, and the cervical and oral screenings start.
        assertEquals(listOf("子宮", "口腔"), qualified("1996-12-15", "F"))
        // breast from 45 through 69, only for women
        assertEquals(listOf("子宮", "口腔"), qualified("1981-12-16", "F"))
        assertEquals(listOf("子宮", "乳癌", "口腔"), qualified("1981-12-15", "F"))
        // The same age for a man leaves only oral, since the cervical and breast screenings are
        // for women.
        assertEquals(listOf("口腔"), qualified("1981-12-15", "M"))
        // One day short of the 70th birthday the age is 69, still inside both the breast and the
        // colorectal ranges.
        assertEquals(listOf("子宮", "乳癌", "大腸", "口腔"), qualified("1956-12-16", "F"))
        // On the 70th birthday breast screening ends.
        assertEquals(listOf("子宮", "大腸", "口腔"), qualified("1956-12-15", "F"))
        // colorectal from 50 through 74, for both
        assertEquals(listOf("口腔"), qualified("1976-12-16", "M"))
        assertEquals(listOf("大腸", "口腔"), qualified("1976-12-15", "M"))
        // One day short of the 75th birthday the age is 74, the last year of colorectal screening.
        assertEquals(listOf("大腸", "口腔"), qualified("1951-12-16", "M"))
        // At 75 colorectal screening ends and oral remains.
        assertEquals(listOf("口腔"), qualified("1951-12-15", "M"))
    }
}
