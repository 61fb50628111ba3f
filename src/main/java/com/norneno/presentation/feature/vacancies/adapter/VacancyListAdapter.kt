package com.norneno.presentation.feature.vacancies.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.extensions.format
import com.norneno.extensions.getStringRes
import com.norneno.presentation.base.view.WebImageView
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * Адаптер для работы со списком вакансий в [RecyclerView]. Биндит [Vacancy] в соответствующий лейаут [R.layout.list_item_vacancy].
 */
class VacancyListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Коллбек нажатия на вакансию.
     * @param vacancy вакансия
     */
    var onItemClickListener: ((vacancy: Vacancy) -> Unit)? = null

    private val vacancies = mutableListOf<Vacancy>()

    /**
     * Заменяет текущий список вакансий на [vacancies].
     * @param vacancies список вакансий
     */
    fun setVacancies(vacancies: List<Vacancy>?) {
        // The list is cleared first, so passing null leaves the adapter empty instead of keeping
        // the old items.
        this.vacancies.clear()
        if (vacancies != null) {
            this.vacancies.addAll(vacancies)
        }
        // Redraws the whole list, since the new list may differ in size and order from the old
        // one.
        notifyDataSetChanged()
    }

    /**
     * Создаёт ViewHolder для вакансии.
     */
    fun createItemViewHolder(parent: ViewGroup, itemType: Int): VacancyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_vacancy, parent, false)
        return VacancyViewHolder(itemView)
    }

    /**
     * Привязывает данные к ViewHolder'у в соответствии с переданной позицией.
     */
    fun bindItem(holder: VacancyViewHolder, position: Int) {
        // position must be below vacancies.size; the list is only changed through setVacancies,
        // which notifies right away.
        holder.bind(vacancies[position])
    }

    override fun getItemCount(): Int {
        return vacancies.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever creates VacancyViewHolder.
        bindItem(holder as VacancyViewHolder, position)
    }

    /**
     * Хранит данные для каждого элемента [RecyclerView] из пакета данных о вакансиях.
     *
     * @param itemView представление для текущего айтема
     */
    inner class VacancyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val image: WebImageView = itemView.findViewById(R.id.item_vacancy_image)
        private val nameView: TextView = itemView.findViewById(R.id.item_vacancy_name)
        private val descriptionView: TextView = itemView.findViewById(R.id.item_vacancy_description)
        private val salaryView: TextView = itemView.findViewById(R.id.item_vacancy_salary)

        /**
         * Holders are reused, so the vacancy is kept to let the click handler send whichever item
         * was bound last.
         */
        private var vacancy: Vacancy? = null

        fun bind(vacancy: Vacancy) {
            this.vacancy = vacancy
            image.loadImage(vacancy.imagePreview, true)
            nameView.text = vacancy.name
            // A missing or non-numeric salary, such as "abc", is shown as a formatted 0 instead of
            // failing.
            val salary = (vacancy.salary?.toDoubleOrNull() ?: 0.0).format()
            salaryView.text = String.format(R.string.vacancy_salary_from.getStringRes(), salary)
            descriptionView.text = vacancy.description
        }

        /**
         * One listener per holder; before the first bind vacancy is null and a click does nothing.
         */
        init {
            itemView.setOnClickListener {
                vacancy?.let { onItemClickListener?.invoke(it) }
            }
        }
    }
}
