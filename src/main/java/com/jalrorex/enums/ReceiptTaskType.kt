package com.jalrorex.enums

/**
 * The steps a receipt options screen queues and runs after a transaction.
 */
enum class ReceiptTaskType {
    TASK_PRINT,
    TASK_PRINT_CUSTOMER_COPY,
    TASK_PRINT_MERCHANT_COPY,
    TASK_ASK_FOR_CUSTOMER_COPY,
    TASK_SEND_RECEIPT,
    TASK_SEND_EMAIL,
    TASK_SEND_SMS,
    TASK_BCC_EMAIL,
    TASK_SETUP_CUSTOMER,
    TASK_SAVE_TRANSACTION_FINISH,
    TASK_SAVE_TRANSACTION_NO_FINISH,
}
