// Stand-in for the Stripe Android SDK's card form: card number, expiry (MM/YY) and CVC fields.
// cardParams is null until the number passes the Luhn check, the expiry is this month or later
// and the CVC has 3 or 4 digits.
package com.stripe.android.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.stripe.android.model.CardParams
import java.util.Calendar

class CardMultilineWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val numberField = field("Card number")
    private val expiryField = field("MM/YY")
    private val cvcField = field("CVC")

    init {
        orientation = VERTICAL
    }

    private fun field(hint: String) = EditText(context).also {
        it.hint = hint
        it.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    val cardParams: CardParams?
        get() {
            val number = numberField.text.toString().filter { it.isDigit() }
            val expiry = Regex("""(\d{1,2})\D*(\d{2})""").matchEntire(expiryField.text.toString().trim()) ?: return null
            val month = expiry.groupValues[1].toInt()
            val year = 2000 + expiry.groupValues[2].toInt()
            val cvc = cvcField.text.toString().trim()
            val now = Calendar.getInstance()
            val notExpired = year > now.get(Calendar.YEAR) ||
                (year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1)
            // Any 3- or 4-digit CVC is accepted whatever the card number; Stripe's own widget
            // checks the CVC length against the card's brand, so it wants 4 digits for American
            // Express and 3 for the others.
            if (number.length !in 12..19 || !luhn(number) || month !in 1..12 || !notExpired ||
                !cvc.matches(Regex("""\d{3,4}"""))) {
                return null
            }
            return CardParams(number, month, year, cvc)
        }

    private fun luhn(number: String): Boolean = number.reversed().mapIndexed { i, c ->
        val d = c - '0'
        if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
    }.sum() % 10 == 0
}
