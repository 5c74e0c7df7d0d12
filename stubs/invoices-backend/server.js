// Stand-in for the real invoices backend (an Express server) that the app's
// SyncManager posts to, for use on this machine only.
const express = require('express');
const multer = require('multer');
const fs = require('fs');
const path = require('path');
const { randomUUID } = require('crypto');

const PORT = process.env.PORT || 3000;
const TOKEN = process.env.API_TOKEN || 'dev-token';
const DIR = process.env.STORAGE_DIR || path.join(__dirname, 'data');
fs.mkdirSync(DIR, { recursive: true });

const upload = multer({ storage: multer.memoryStorage() });
const app = express();

app.post('/api/invoices', (req, res, next) => {
  if (req.get('X-API-Token') !== TOKEN) return res.status(401).json({ error: 'invalid token' });
  next();
}, upload.single('photo'), (req, res) => {
  const b = req.body || {};
  if (!b.store_name || !b.issue_date || !req.file) {
    return res.status(400).json({ error: 'store_name, issue_date and photo are required' });
  }
  const id = randomUUID();
  const photo = id + (path.extname(req.file.originalname) || '.jpg');
  fs.writeFileSync(path.join(DIR, photo), req.file.buffer);
  const rec = {
    id,
    received_at: new Date().toISOString(),
    store_name: b.store_name,
    invoice_number: b.invoice_number || '',
    issue_date: b.issue_date,
    warranty_end_date: b.warranty_end_date || null,
    photo,
  };
  fs.appendFileSync(path.join(DIR, 'invoices.jsonl'), JSON.stringify(rec) + '\n');
  res.status(201).json(rec);
});

app.listen(PORT, '127.0.0.1', () => console.log(`invoices stub listening on http://127.0.0.1:${PORT}, storing in ${DIR}`));
